package com.calvilix.manager.datamodel.needs

/**
 * Every field has a default, so an absent value reads as empty text, 0.0 or an empty list;
 * contract_url and confirm_sign default to a non-null object.
 */
data class RentOrderDetailInfo(
    val area: String = "",
    val partner_name: String = "",
    val need_type: String = "",
    val work_demand: String = "",
    val project_name: String = "",
    val contract_url: Any? = Any(),
    val cancel_reason: String = "",
    val advance_order_num: String = "",
    val transport_money: Double = 0.0,
    val allNeedMoneySum: String = "",
    val tenders_url: String = "",
    val name: String = "",
    val order_machine_id: String = "",
    val advance_order_time: String = "",
    val other_explain: String = "",
    val needs_id: String = "",
    val pay_type: String = "",
    val order_num: String = "",
    val detailjson: List<RentOrderMachineDetail> = emptyList(),
    val confirm_sign: Any? = Any(),
    val status: String = ""
)
