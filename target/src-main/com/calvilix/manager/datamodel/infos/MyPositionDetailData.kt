package com.calvilix.manager.datamodel.infos

/**
 * Every field is a nullable String that starts as null, even count-like ones such as
 * recruit_peopleNumber. Callers must null-check each one before use.
 */
class MyPositionDetailData
{
    var recruit_id: String? = null

    var recruit_post: String? = null

    var recruit_machineType: String? = null

    var recruit_salary: String? = null

    var recruit_statement: String? = null

    var recruit_welfare: String? = null
    var recruit_workNature: String? = null
    var recruit_experience: String? = null
    var recruit_needType: String? = null
    var recruit_peopleNumber: String? = null
    var recruit_contactName: String? = null
    var recruit_contactPhone: String? = null
    var recruit_address: String? = null
    var recruit_adcode: String? = null
    var recruit_point: String? = null
    var recruit_deadline: String? = null
    var recruit_info: String? = null
}
