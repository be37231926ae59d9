package com.calvilix.manager.datamodel.machine.orders

/**
 * Entry of MOrderInfo.machinelist; money is Double, not String like the parent's amounts.
 */
data class MOrderMachineInfo(
    var brands_model: String,
    var jxzj: String,
    var jxzj_thumb: String,
    var money: Double,
    var name: String,
    var order_machine_id: String
)
