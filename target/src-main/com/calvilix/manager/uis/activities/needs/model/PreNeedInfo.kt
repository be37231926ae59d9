package com.calvilix.manager.uis.activities.needs.model

/**
 *
 *  @Description: 预进单据信息
 */
data class PreNeedInfo (
    val need_address: String = "",
    val need_id: String = "",
    val need_voice_fileUrl: String = "",
    val need_work_condition: String? = "",
    val contacts_number: String = "",
    val need_pay_type: String? = "",
    val need_img: List<String> = listOf(),
    val replay_endTime: String = "",
    val expect_period_units: String = "",
    val need_address_adcode: String = "",
    val engineering_id: String = "",
    val is_sign: String? = "",
    val need_name: String = "",
    val expect_period: String = "",
    val need_detail: List<PreNeedDetailMachineInfo> = listOf(),
    val tenders_url: String? = null,
    val is_tax: String? = null,
    val is_project: Int = 0,
    val need_address_yax: String = "",
    val need_address_xax: String = "",
    val engineering_name: String = "",
    val replay_end_time: String = "",
    val contacts: String = "",
)
