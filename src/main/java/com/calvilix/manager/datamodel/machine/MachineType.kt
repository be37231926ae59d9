/*
 * Holds one machine type with its menu, and getSubData flattens that menu into a lookup from each
 * menu name to its sub-item names.
 */
package com.calvilix.manager.datamodel.machine

// 机械类型
data class MachineType(
    var add: String,
    var icon: String,
    var menu: MutableList<MachineMenu>,
    var name: String,
    var type_id: Int
) {
    fun getSubData(): HashMap<String, MutableList<String>> {
        val subData = hashMapOf<String, MutableList<String>>()
        menu.forEach { item: MachineMenu ->
            val subNames = item.size.map { it.name }.toMutableList()
            // A repeated menu name overwrites the earlier entry's list, and an empty menu yields
            // an empty map.
            subData[item.name] = subNames
        }

        return subData
    }

}
