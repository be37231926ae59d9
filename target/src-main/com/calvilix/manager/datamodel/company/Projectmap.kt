package com.calvilix.manager.datamodel.company

/**
 * desc:      项目信息
 **/
data class Projectmap(
    val is_projects_status: String,
    val project_address: String,
    val project_file: List<String>,
    val project_phone: String,
    val project_type: List<String>,
    val project_username: String,
    val project_video: String
)
