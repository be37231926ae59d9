package com.calvilix.manager.datamodel.needs

data class NeedDetailSubInfo(
    var advance_order_num: String,
    var advance_order_time: String,
    var allNeedMoneySum: Int,
    var area: String,
    var confirm_sign: String,
    var detailjsons: MutableList<NeedDetailMachineInfo>,
    var estimated_result: String,
    var fail_reason: String,
    var name: String,
    var need_company: String,
    var need_contacts: String,
    var need_contacts_number: String,
    var need_type: String,
    var needs_id: String,
    var order_num: String,
    var pay_type: String,
    var project_name: String,
    var status_action: Int,
    var tenders_url: String,
    var total_machine: Int,
    var total_price: Double,
    var transport_money: Int,
    var work_condition: String,
    var work_demand: String,
    var imgs: String,
) {

    /**
     * Maps status_action codes 0 to 6 to display labels. Any other value, including negatives,
     * falls back to "缓存", so a new status code needs its own branch here to get a distinct label.
     */
    fun getStatusString(): String {
        return when (status_action) {
            0 -> "审核中"
            1 -> "审核未通过"
            2 -> "进行中"
            3 -> "完成"
            4 -> "已取消"
            5 -> "询价中"
            6 -> "待提交"
            else -> "缓存"
        }
    }

}
