package com.calvilix.manager.datamodel.personal

/**
 * Every field defaults to 0 or an empty string, so an instance can be built with no arguments.
 */
data class AuthStatusInfo(
    val is_user_status: Int = 0,
    val msg: String = "",
    val is_company_status: Int = 0,
    val company_msg: String = "",
    val is_company: Int = 0,
    val attend_company_msg: String = ""
)
