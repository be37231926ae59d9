package com.calvilix.manager.datamodel.infos

/**
 * Every property defaults to an empty string or zero except people_number_val, which has no
 * default and must always be passed. It is also the only var, so changing it later changes equals
 * and hashCode.
 */
data class FindJobDetail(
    val contact_phone: String = "",
    val access_count: Int = 0,
    val salary: String = "",
    val welfare: String = "",
    val experience: String = "",
    val userid: String = "",
    val need_type_val: String = "",
    val welfare_val: String = "",
    val people_number: String = "",
    var people_number_val: String,
    val point: String = "",
    val statement_val: String = "",
    val update_time: String = "",
    val post: String = "",
    val work_nature_val: String = "",
    val statement: String = "",
    val experience_val: String = "",
    val id: String = "",
    val deadline: String = "",
    val info: String = "",
    val machine_type: String = "",
    val machine_type_val: String = "",
    val contact_name: String = "",
    val address: String = "",
    val create_time: String = "",
    val key_id: String = "",
    val work_nature: String = "",
    val adcode: String = "",
    val post_val: String = "",
    val salary_val: String = "",
    val need_type: String = "",
    val tag_img: String = "",
    val deadline_val: String = "",
    val keep: Int = 0,
    val name: String = "",
    val status: Int = 0,
    val short_address: String = ""
)
