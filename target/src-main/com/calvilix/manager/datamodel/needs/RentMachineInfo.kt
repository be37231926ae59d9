package com.calvilix.manager.datamodel.needs

/**
 * Every field is read-only with a default, so a no-argument instance has empty strings and zero
 * money.
 */
data class RentMachineInfo (
        val brands_model: String = "",
        val start_time: String = "",
        val total: String = "",
        val money: Double = 0.0,
        val jxzj_thumb: String = "",
        val unitname: String = "",
        val order_machine_id: String = "",
        val name: String = "",
        val machine_id: String = "",
        val type_detail_name: String = "",
        val jxzj: String = "")
