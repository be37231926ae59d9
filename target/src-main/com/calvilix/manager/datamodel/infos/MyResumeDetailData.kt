package com.calvilix.manager.datamodel.infos

/**
 * Same shape as MyPositionDetailData with a job_ prefix, but multi-word names use underscores, as
 * in job_machine_type versus recruit_machineType.
 */
class MyResumeDetailData {
    var job_id: String? = null

    var job_post: String? = null

    var job_machine_type: String? = null
    var job_salary: String? = null
    var job_statement: String? = null
    var job_welfare: String? = null
    var job_work_nature: String? = null
    var job_experience: String? = null
    var job_need_type: String? = null
    var job_contact_name: String? = null
    var job_contact_phone: String? = null
    var job_address: String? = null
    var job_point: String? = null
    var job_adcode: String? = null
    var job_deadline: String? = null
    var job_info: String? = null
}
