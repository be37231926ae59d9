package com.calvilix.manager.datamodel.home

/**
 * result has no default and may be null; check it before use.
 */
data class HomeNeedListData(
    var result: List<HomeNeedListInfo>?
)
