package com.calvilix.manager.datamodel.needs

import com.solvotro.common.utils.StringExt

data class RentOrderMachineDetail(
    val number_unit: String = "",
    val num: Int = 0, //需求单重量
    val needs_detail_id: String = "",
    val description: String = "",
    val type_detail_name: String = "", //需求单品名信息
    val norm: String = "",
    val machinelist: List<RentMachineInfo> = emptyList(),
    val start_time: String = "",
    val total: String = "", //报价吨数
    val unitname: String = "", //价格单位
    val order_machine_id: String = "",
    val needs_id: String = "",
    val moneySum: String = ""
) {
    /**
     * Empty or null norm shows the "暂无" placeholder. Declared in the body, so equals, hashCode and
     * copy ignore it.
     */
    val normStr: String
        get() = if (StringExt.isNullOrEmpty(norm)) "暂无" else norm
}
