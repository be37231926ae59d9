package com.calvilix.manager.uis.activities.needs.model

/**
 * All fields are nullable; quantity and tax rate are Strings, money is Float.
 */
data class ContractMechineInfo(
    var mac_money_no_rate: Float?,
    var mac_quantity: String?,
    var mac_tax_rate: String?,
    var mac_model: String?,
    var mac_unit: String?,
    var mac_brands: String?,
    var mac_start_time: String?,
    var mac_type_name: String?,
    var mac_money: Float?
)
