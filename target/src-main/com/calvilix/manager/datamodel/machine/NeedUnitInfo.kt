package com.calvilix.manager.datamodel.machine

/**
 * Fields start empty and are set after construction, since there are no constructor parameters.
 */
class NeedUnitInfo {
    var name: String = ""
    var unit_id: String = ""
}
