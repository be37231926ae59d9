package com.calvilix.manager.datamodel.infos

/**
 * 通用键值
 */
data class CommonKeyValue(
    val key_id: String = "",
    val name: String = ""
)
