package com.calvilix.manager.datamodel.machine

/**
 * Both lists start empty and non-null, so callers can add without null checks.
 */
class UnitData {
    var name: String = ""
    var unitArray: MutableList<UnitInfo> = mutableListOf()
    var brands: MutableList<BrandInfo> = mutableListOf()
}
