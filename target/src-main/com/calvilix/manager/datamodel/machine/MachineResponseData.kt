package com.calvilix.manager.datamodel.machine

/**
 * Starts with empty lists and a zero sum.
 */
class MachineResponseData {
    var type_list: ArrayList<MachineTypeInfo> = ArrayList()
    var machine_sum: Int = 0
    var machines: ArrayList<MachineListInfo> = ArrayList()
}
