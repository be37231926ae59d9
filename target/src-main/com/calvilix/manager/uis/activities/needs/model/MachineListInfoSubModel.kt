package com.calvilix.manager.uis.activities.needs.model

import java.util.ArrayList

// 机械列
class MachineListInfoSubModel {
    var type_name = ""
    var size_name = ""
    var number = ""
    var total = ""
    var norm = ""
    var start_time = "" // 进场时间
    var orders = ArrayList<OrderMachineInfoModel>()

    /**
     * A null or empty norm shows 暂无. Whitespace-only norm is returned unchanged.
     */
    fun getNormInfo(): String {
        return if (!norm.isNullOrEmpty()) {
            norm
        }else{
            "暂无"
        }
    }
}
