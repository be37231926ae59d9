package com.calvilix.manager.datamodel.auth

/**
 * authList stays null until assigned, so callers must null-check it before reading.
 */
class AuthListClass {
    var authList: ArrayList<AuthTypeItem>? = null
}
