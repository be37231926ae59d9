package com.calvilix.manager.datamodel.machine

/**
 * Every field has a default, so SelectedMachineInfo() needs no arguments.
 */
data class SelectedMachineInfo(
    var name:String = "挖掘机械",
    var subName: String = "挖掘机械",
    var detailName:String = "履带挖掘机",
    var type_id: Int = 1,
    var size_id: Int = 51
)
