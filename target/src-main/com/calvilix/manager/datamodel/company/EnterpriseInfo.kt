package com.calvilix.manager.datamodel.company

/**
 * Every field is required and non-null, and establish_date stays unparsed text.
 */
data class EnterpriseInfo(
    val address: String,
    val business: String,
    val establish_date: String,
    val file_url: String,
    val name: String,
    val person: String,
    val reg_num: String,
    val type: String
)
