package com.calvilix.manager.datamodel.needs

/**
 * Every parameter has a default, so a no-argument constructor also exists on the JVM.
 */
data class MachineImageInfo(var homeimg: String = "", var id: Int = 0, var img: String = "", var machineType: String = "", var minimg: String = "",
                            var selected: Boolean = false)
