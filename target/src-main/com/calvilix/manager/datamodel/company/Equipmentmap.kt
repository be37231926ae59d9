package com.calvilix.manager.datamodel.company

/**
 * desc:      设备信息
 **/
data class Equipmentmap(
    val equipment_address: String,
    val equipment_certification: String,
    val equipment_counts: String,
    val equipment_pic: String,
    val equipment_preject_type: List<String>,
    val equipment_sn: String,
    val equipment_type: List<String>,
    val is_equipment_status: String
)
