package com.calvilix.manager.uis.activities.needs.model

/**
 * Despite its name, list holds one ProjectNeedInfo, not a collection, and may be null.
 */
data class ProjectNeedResponse(
        var list : ProjectNeedInfo?
)
