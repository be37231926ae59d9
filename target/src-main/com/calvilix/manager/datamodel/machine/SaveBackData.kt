package com.calvilix.manager.datamodel.machine

/**
 * Holds machine_id as a String, unlike the Int ids in UnitInfo.
 */
class SaveBackData {
    var machine_id: String = ""
}
