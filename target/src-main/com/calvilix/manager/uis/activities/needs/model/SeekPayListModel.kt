package com.calvilix.manager.uis.activities.needs.model

/**
 * All properties are var, so equals and hashCode change if a field is mutated.
 */
data class SeekPayListModel(
    var payee: String?,
    var money: Float?,
    var statement_num: String?,
    var contract_id: String?,
    var pay_img: String?,
    var pay_time: String?
)
