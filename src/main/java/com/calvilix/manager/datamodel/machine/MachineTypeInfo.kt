package com.calvilix.manager.datamodel.machine

/**
 * One machine type chip with its count; type 0 stands for all types.
 */
class MachineTypeInfo {
    var name: String = ""
    var num: Int = 0
    var type: Int = 0
}
