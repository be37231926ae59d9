package com.calvilix.manager.uis.activities.machines.vm

/**
 * Every property is mutable and feeds the generated equals and hashCode, so changing one while the
 * instance is a hash key or set member breaks lookups. jxjb is the only nullable property.
 */
data class MachineEditInfo(
    var affectQuotation: String,
    var brand: String,
    var charge_userId: String,
    var charge_username: String,
    var cpmp: String,
    var driver: String,
    var driver_phone: String,
    var favor: String,
    var favor_list: List<Any>,
    var is_work: Int,
    var jxbm: String,
    var jxcm: String,
    var jxhgz: String,
    var jxjb: Any?,
    var jxzj: String,
    var jxzm: String,
    var jxzp_list: List<String>,
    var lat: String,
    var lon: String,
    var machine_address: String,
    var machine_code: String,
    var machine_id: String,
    var machine_purchase_time: String,
    var machine_status: Int,
    var machine_video: String,
    var model: String,
    var name: String,
    var otherSupport: String,
    var power: String,
    var quotedPrice: List<QuotedPrice>,
    var size: Int,
    var size_name: String,
    var standard: String,
    var tonnage: Any,
    var two_menu_name: String,
    var type: Int,
    var type_name: String,
    var user_referrer: String
)
