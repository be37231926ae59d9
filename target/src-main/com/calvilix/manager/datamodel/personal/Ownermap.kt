package com.calvilix.manager.datamodel.personal

/**
 * is_owner_status is a String here, unlike the Int status fields in AuthStatusInfo.
 */
data class Ownermap(
    val is_owner_status: String,
    val owner_address: String,
    val owner_certification: String,
    val owner_company: String,
    val owner_counts: String,
    val owner_pic: List<String>,
    val owner_prejecttype: List<String>,
    val owner_sn: String,
    val owner_type: List<String>
)
