package com.calvilix.manager.datamodel.personal

/**
 * All six fields are required non-null strings, and none has a default.
 */
data class Realnamemap(
    val id_card_self: String,  //手持身份证照片
    val is_user_status: String,  //审核状态（用户）
    val sfz1: String,   //身份证正面照片
    val sfz2: String,  //身份证反面照片
    val sfzh: String,  //身份证号码
    val username: String  //用户姓名
)
