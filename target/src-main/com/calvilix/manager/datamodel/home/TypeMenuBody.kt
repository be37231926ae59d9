package com.calvilix.manager.datamodel.home

/**
 * An unset typeList defaults to an empty list rather than null.
 */
data class TypeMenuBody(
    val typeList:List<MachineTypeMenu> = emptyList()
)
