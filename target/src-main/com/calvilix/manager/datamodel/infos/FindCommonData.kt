package com.calvilix.manager.datamodel.infos

/**
 * 查找通用数据
 */
data class FindCommonData(
    val machine_type: List<CommonKeyValue> = emptyList(),// 机型
    val post: ArrayList<CommonKeyValue> = ArrayList(),  // 职位
    val work_nature: ArrayList<CommonKeyValue> = ArrayList(),  // 劳务性质
    val statement: ArrayList<CommonKeyValue> = ArrayList(),  // 结算
    val people_number: ArrayList<CommonKeyValue> = ArrayList(),  // 招聘人数
    val salary: ArrayList<CommonKeyValue> = ArrayList(),  // 薪资待遇
    val welfare: List<CommonKeyValue> = ArrayList(),  // 福利
    val experience: List<CommonKeyValue> = ArrayList(),  // 机手经验
    val deadline: List<CommonKeyValue> = ArrayList(),  // 结束时间
    val need_tag: List<CommonKeyValue> = ArrayList()  // 需求标签
)
