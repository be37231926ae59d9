package com.calvilix.manager.uis.activities.machines.vm

/**
 * type gives each case a fixed integer code, independent of declaration order.
 */
enum class SelectionEnum(val type:Int) {
    Add(0),
    Image(1)
}
