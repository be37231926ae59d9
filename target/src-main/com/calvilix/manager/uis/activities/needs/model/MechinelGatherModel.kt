package com.calvilix.manager.uis.activities.needs.model

/**
 * Every field is nullable and mutable, so any may be absent.
 */
data class MechinelGatherModel(
    var money: Float?,
    var statement_num: String?,
    var contract_id: String?,
    var pay_img: String?,
    var pay_type: String?,
    var payer: String?,
    var pay_time: String?
)
