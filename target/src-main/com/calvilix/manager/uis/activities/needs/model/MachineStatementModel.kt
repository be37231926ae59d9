package com.calvilix.manager.uis.activities.needs.model

/**
 * Every field is nullable, so a missing amount arrives as null rather than zero.
 */
data class MachineStatementModel(
        var bname : String?, // 供应商 / 需求方
        var statement_time: String?, // 结算单日期
        var statement_num: String?, // 单号
        var statement_money: Float?, // "结算单金额",
        var penalty_money: Float?, // 违约金
        var statement_id: String?,
        var attachment_url:String?, // 审核结算单
        var attachment_name:String? // 审核结算单
)
