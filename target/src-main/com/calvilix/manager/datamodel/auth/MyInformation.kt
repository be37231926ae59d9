package com.calvilix.manager.datamodel.auth

/**
 * company_name is the only field that may be null. Omitted values fall back to the defaults shown.
 */
data class MyInformation(

    val phone: String = "",

// 公司名
    val company_name: String? = "",

    val name: String = "",

// 是否有项目 1 是 0 否
    val is_project: Int = 0)
