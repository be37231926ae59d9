package com.calvilix.manager.datamodel.personal

/**
 * No field has a default, so every value must be supplied and non-null.
 */
data class Pmmap(
    val is_pm_status: String,  //审核状态
    val pm_address: String,  //地址
    val pm_company: String,  //公司名称
    val pm_file: List<String>,
    val pm_name: String,  //姓名
    val pm_phone: String,  //电话
    val pm_type: List<String>,
    val pm_video: String
)
