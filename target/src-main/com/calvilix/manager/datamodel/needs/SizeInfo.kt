package com.calvilix.manager.datamodel.needs

/**
 * Plain mutable class, not a data class, so equality is by reference.
 */
class SizeInfo {
    var name: String = ""
    var size_id: String=""
}
