package com.calvilix.manager.datamodel.auth

/**
 * Every property has a default, so the class can be built with no arguments.
 */
data class WorkMachineTypeInfo(
    var id:Int = 0,
    var img:String = "",
    var img2:String = "",
    var machineType:String="",
    var selected:Boolean = false)
