package com.calvilix.manager.datamodel.home

/**
 * Both fields are non-null; a field never assigned stays an empty string.
 */
class HomeBannerInfo {
    var pic: String = ""
    var url: String = ""
}
