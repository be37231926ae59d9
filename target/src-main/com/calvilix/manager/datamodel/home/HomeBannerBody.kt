package com.calvilix.manager.datamodel.home

/**
 * Starts as an empty list rather than null, so it can be iterated unchecked.
 */
class HomeBannerBody {
    var list: List<HomeBannerInfo> = ArrayList()
}
