package com.calvilix.manager.datamodel.company

/**
 * All six strings are required and non-null, and none has a default.
 */
data class EnterpriseAttendShowData(
    val role_name: String,
    val user_name: String,
    val company_name: String,
    val position_name: String,
    val user_phone: String,
    val bumen_name: String
)
