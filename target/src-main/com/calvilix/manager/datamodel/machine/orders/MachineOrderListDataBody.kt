package com.calvilix.manager.datamodel.machine.orders

/**
 * Single-field wrapper; list is declared non-null, so no orders means an empty list.
 */
data class MachineOrderListDataBody(
        var list: List<MachineOrderListData>

)
