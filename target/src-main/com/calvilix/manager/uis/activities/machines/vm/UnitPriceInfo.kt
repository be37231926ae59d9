package com.calvilix.manager.uis.activities.machines.vm

/**
 * All fields start at zero or empty, so an unset entry has price 0.0.
 */
class UnitPriceInfo {
    var price: Double = 0.0
    var unit: Int = 0
    var unit_String = ""
}
