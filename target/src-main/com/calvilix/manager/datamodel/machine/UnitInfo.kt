package com.calvilix.manager.datamodel.machine

/**
 * Same name and unit_id pair as NeedUnitInfo, but here unit_id is an Int.
 */
class UnitInfo {
    var unit_id: Int = 0
    var name: String = ""
}
