package com.calvilix.manager.datamodel.home

/**
 * need_machinenum has no default, so every construction must pass it, possibly null.
 */
data class HomeNeedListInfo(
    var need_address: String = "",
    var need_id: String = "",
    var need_img: Any = "",
    var need_machinenum: List<String>?,
    var need_name: String = "",
    var need_time: String = "",
    var need_type: String = ""
)
