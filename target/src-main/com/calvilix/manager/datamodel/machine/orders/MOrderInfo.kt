package com.calvilix.manager.datamodel.machine.orders

import com.solvotro.common.utils.StringExt

data class MOrderInfo(
    var machinelist: List<MOrderMachineInfo>,
    var moneySum: String,
    var needs_detail_id: String,
    var needs_id: String,
    var num: Int,
    var number_unit: String,
    var order_machine_id: String,
    var start_time: String,
    var total: String,
    var norm: String,
    var type_detail_name: String,
    var unitname: String
) {

    /**
     * Display form of norm: when StringExt reports it null or empty, shows the placeholder "暂无"
     * instead.
     */
    val normStr: String
        get() {
            if (StringExt.isNullOrEmpty(norm)) {
                return "暂无"
            }
            return norm
        }
}
