package com.calvilix.manager.datamodel.infos

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor, and an
 * instance built without data holds empty strings and zeros rather than nulls; an absent field
 * cannot be told from an empty one.
 */
data class FindPersonDetail(

    val contact_phone: String = "",
    /**
     * 浏览次数
     */
    val access_count: Int = 0,
    val people_number: String = "",
    val salary: String = "",
    val welfare: String = "",
    val experience: String = "",
    val userid: String = "",
    val need_type_val: String = "",
    val welfare_val: String = "",
    val point: String = "",
    val statement_val: String = "",
    val update_time: String = "",
    val post: String = "",
    /**
     * 工作性质
     */
    val work_nature_val: String = "",
    val statement: String = "",
    val experience_val: String = "",
    val deadline: String = "",
    /**
     * 内容描述
     */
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
    val people_number_val: String = "",
    val deadline_val: String = "",
    val keep: Int = 0,
    val name: String = "",
    val status: Int = 0,
    val short_address: String = ""
)
