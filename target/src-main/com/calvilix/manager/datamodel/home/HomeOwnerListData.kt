package com.calvilix.manager.datamodel.home

/**
 * result is nullable and has no default; check it before iterating.
 */
data class HomeOwnerListData(
    var result: List<HomeOwnerListInfo>?
)
