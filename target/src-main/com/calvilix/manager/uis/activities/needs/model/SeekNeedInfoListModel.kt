package com.calvilix.manager.uis.activities.needs.model

/**
 * total is a String, unlike the Int counts number and num; all fields may be null.
 */
data class SeekNeedInfoListModel(
    var icon_url : String?,
    var start_time : String?,  // 开始时间
    var number : Int?,    // 人数
    var number_unit : String?, // 单位
    var total : String?,
    var unitname : String?,
    var num : Int?,       // 第几天
    var type_detail_name : String?, // 工种名称缩写
    var norm : String?  // 规格说明
)
