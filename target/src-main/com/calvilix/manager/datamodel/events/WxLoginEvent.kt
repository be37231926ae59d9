package com.calvilix.manager.datamodel.events

/**
 * All four fields are non-null Strings, so readers need no null checks.
 */
class WxLoginEvent {
    var token = ""
    var openId = ""
    var refreshToken = ""
    var scope = ""
}
