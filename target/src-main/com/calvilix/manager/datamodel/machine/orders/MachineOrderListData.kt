package com.calvilix.manager.datamodel.machine.orders

data class MachineOrderListData(
    var adcode_city: String,
    var address: String,
    var advance_order_num: String,
    var allNeedMoneySum: Double,
    var cancel_reason: String,
    var confirm_sign: Any,
    var contract_url: Any,
    var create_time: String,
    var detailjson: List<MOrderInfo>,
    var machinelistCount: Int,
    var name: String,
    var need_status: Int,
    var need_type: String,
    var needs_id: String,
    var order_machine_id: String,
    var order_num: Any,
    var quoted_status: String,
    var status: String,
    var transport_money: Double,
    var type: Int,
    var work_demand: String
) {
    // status may still be null when the object was filled by deserialization
    val statusStr: String
        get() = if (status == null) statusString else when (need_status) {
            // need_status 2 gets a fixed label whatever status holds; only need_status 5 reads
            // status, and unknown codes there get the same label as "3".
            2 -> "订单完成"
            5 -> when (status) {
                "1" -> "待确认报价"
                "3" -> "报价推送中"
                "4" -> "订单待生成"
                "7" -> "等待双方线下签约"
                "10" -> "订单完成"
                else -> "报价推送中"
            }
            else -> statusString
        }

    /**
     * Codes outside 0..6 fall to the else label.
     */
    val statusString: String
        get() = when (need_status) {
            0 -> "审核中"
            1 -> "审核未通过"
            2 -> "进行中"
            3 -> "完成"
            4 -> "已取消"
            5 -> "报价中"
            6 -> "待提交"
            else -> "缓存"
        }

    /**
     * Only status "3" and "4" yield text; every other value, null included, yields an empty
     * string.
     */
    val warningMsg: String
        get() = if (status == null) "" else when (status) {
            "1" -> ""
            "3" -> "提示：已确认报价，等待工程方反馈。"
            "4" -> "提示：双方已确认，等待生成订单。"
            "7" -> ""
            "10" -> ""
            else -> ""
        }

}
