package com.calvilix.manager.uis.activities.needs.model

/**
 * Counts are held as String while price and money are Float, so counts must be parsed before any
 * arithmetic.
 */
data class StatementDetailMachineModel(
    var name: String?,
    var model: String?,
    var unit: String?,
    var machine_count: String?,
    var varunit: String?,
    var start_time: String?,
    var end_time: String?,
    var pay_type: String?,
    var statement_count: String?,
    var price: Float?,
    var total_money: Float?,
    var penalty_money: Float?,
    var pay_money: Float?
)
