package com.calvilix.manager.uis.activities.needs.model

/**
 * Every field is nullable, so readers must handle absent values; money fields are Float, while
 * rates stay Strings.
 */
data class ContractInfoModel(
    var contract_a_time: String?,
    var contract_b_time: String?,
    var contract_id: String?,
    var contract_num: String?,
    var contract_tax_rate: String?,
    var contract_money: Float?,
    var contract_end_time: String?,
    var contract_start_time: String?,
    var contract_name: String?,
    var contract_notax_money: Float?,
    var contract_time: String?,
    var contract_attachment_name: String?,
    var machinelist: List<ContractMechineInfo>?
)
