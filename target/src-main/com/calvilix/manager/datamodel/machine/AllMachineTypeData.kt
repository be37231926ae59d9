package com.calvilix.manager.datamodel.machine

/**
 * Both lists are required; equality compares their contents.
 */
data class AllMachineTypeData(
    var types: List<MachineType>,//品牌型号
    var units: List<NeedUnitInfo>//需求单位
)
