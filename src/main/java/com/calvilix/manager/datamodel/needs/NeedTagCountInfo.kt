package com.calvilix.manager.datamodel.needs

// A project tag with its count. Identity equality marks the selected one.
class NeedTagCountInfo {
    var name: String = ""
    var num: Int = 0
}
