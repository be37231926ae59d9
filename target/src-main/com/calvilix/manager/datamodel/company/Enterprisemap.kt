package com.calvilix.manager.datamodel.company

/**
 * desc:      企业信息
 **/
data class Enterprisemap(
    val enterprise_account_name: String,
    val enterprise_area: String,
    val enterprise_bank_name: String,
    val enterprise_bank_num: String,
    val enterprise_corporation: String,
    val enterprise_name: String,
    val enterprise_scope: String,
    val enterprise_type: String,
    val enterprise_uscc: String
)
