package com.calvilix.manager.uis.activities.machines.vm

/**
 * Data class, so equality and copy use both price and unit.
 */
data class QuotedPrice(
    var price:Double,
    var unit:Int
)
