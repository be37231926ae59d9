package com.calvilix.manager.datamodel.machine

// A type chip of my machines: type 0 stands for all types. Identity equality marks the selected one.
class MachineTypeInfo {
    var name: String = ""
    var num: Int = 0
    var type: Int = 0
}
