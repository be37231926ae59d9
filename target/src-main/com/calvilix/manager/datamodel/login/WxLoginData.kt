package com.calvilix.manager.datamodel.login

/**
 * login_info defaults to null; check it before reading any user fields.
 */
data class WxLoginData(var open_id: String = "", var login_info: UserInfo? = null)
