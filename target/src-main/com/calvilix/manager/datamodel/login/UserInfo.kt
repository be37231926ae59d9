package com.calvilix.manager.datamodel.login

/**
 * Every field defaults to empty, so a default instance is logged out and unverified.
 */
data class UserInfo(
    var action: String = "",
    var bind_status: String = "",
    var company_action: String = "",
    var company_id: String = "",
    var company_name: String = "",
    var img_url: String = "",
    var invite_code: String = "",
    var name: String = "",
    var phone: String = "",
    var roleid: String = "",
    var t: String = "",
    var userid: String = ""
) {
    // Logged in only when both the token and the user id are present.
    fun isLogin(): Boolean {
        // Whitespace-only values still pass, since only emptiness is checked.
        return t.isNotEmpty() && userid.isNotEmpty()
    }

    // Personal verification is complete when action is "3".
    fun isPersonAuth(): Boolean {
        return "3" == action
    }

    // Company verification is complete when company_action is "1".
    fun isCompanyAuth(): Boolean {
        return "1" == company_action
    }
}
