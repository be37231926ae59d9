package com.calvilix.manager.datamodel.machine

/**
 * size_id is numeric while name is the display label.
 */
data class MachineSize(
    var name: String,//筛选名字
    var size_id: Int,
)
