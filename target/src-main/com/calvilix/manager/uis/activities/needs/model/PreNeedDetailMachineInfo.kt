package com.calvilix.manager.uis.activities.needs.model

/**
 * Every field has a default, so it can be built with no arguments. selectBrand and selectModel are
 * the only mutable fields and start null.
 */
data class PreNeedDetailMachineInfo(
    val two_menu_name: String = "",
    val type_name: String = "",
    val unit_ZH: String = "",
    val needs_detail_id: String = "",
    val description: String = "",
    val machine_num: Int = 0,
    val type_size_num: Int = 0,
    val start_time: String = "",
    val total: String = "",
    val unit: Int = 0,
    val type_num: Int = 0,
    val machine_norm: String = "",
    val type_size_name: String = "",
    var selectBrand: String? = null,
    var selectModel: String? = null
)
