package com.calvilix.manager.datamodel.auth

/**
 * Every field has a non-null default, so a bare instance holds empty strings, empty lists, status
 * 0 and both flags false.
 */
class AuthTypeItem {

    var authType = ""

    var authClass: ArrayList<String> = arrayListOf()

    var authContent = ""

    var authRequired: ArrayList<AuthRequired> = arrayListOf()

    var authUrl = ""

    var authStatus = 0

    var expandStatus = false

    var selected_status = false

    var mainType = ""
}
