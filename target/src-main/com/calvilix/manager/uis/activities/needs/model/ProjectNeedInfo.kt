package com.calvilix.manager.uis.activities.needs.model

/**
 * Every field is nullable and mutable, so readers must handle null. Equality and hashing compare
 * all thirteen fields, including the work_demand list.
 */
data class ProjectNeedInfo(
        var need_id : String?,              // 合作编码
        var create_time : String?,            // 创建时间
        var work_condition : String?,
        var statement_money : Float?,
        var work_demand :  List<String>?,     // 需求技能工作属性
        var project_name : String?,          // 项目名称
        var paya_money : Float?,         // 项目总额
        var contract_money : Float?,
        var name : String?,                 // 联系人
        var adcode_city : String?,             // 项目地址
        var pay_type : String?,             // 付款方式
        var order_num : String?,
        var title_money : Float?
)
