package com.calvilix.manager.uis.activities.needs.model

/**
 * Every field is nullable, so any may be absent; statement_money and penalty_money are Float, not
 * String.
 */
data class StatementDetailModel(
        var name: String?,
        var statement_num: String?,
        var statement_money: Float?,
        var penalty_money: Float?,
        var penalty_msg: String?,
        var machine_count: Int?,
        var contract_num: String?,
        var bname: String?,
        var statement_time: String?,
        var aname: String?,
        var abname: String?,
        var list: List<StatementDetailMachineModel>?

)
