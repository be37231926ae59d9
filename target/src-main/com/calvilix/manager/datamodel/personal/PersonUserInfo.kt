package com.calvilix.manager.datamodel.personal

/**
 * Both fields default to empty strings, so this class has a no-argument constructor.
 */
data class PersonUserInfo(
    //身份证号码
    val sfzh: String = "",
    //名字
    val name: String = ""
)
