package com.calvilix.manager.uis.activities.needs.model

/**
 * list defaults to null rather than empty, so callers must null-check it before iterating.
 */
data class SeekPayDetailResponse(var list:List<SeekPayDetailModel>?=null)
