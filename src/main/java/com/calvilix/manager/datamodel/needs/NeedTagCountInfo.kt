package com.calvilix.manager.datamodel.needs

/**
 * A project tag and how many projects carry it.
 */
class NeedTagCountInfo {
    var name: String = ""
    var num: Int = 0
}
