package com.calvilix.manager.uis.activities.needs.model

/**
 * Read-only; detail and need_id are non-null, fixed at construction.
 */
data class MatchedBodyInfo(
        val detail: List<Detail>,
        val need_id: String
)
