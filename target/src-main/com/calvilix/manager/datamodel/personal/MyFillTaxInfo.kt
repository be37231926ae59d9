package com.calvilix.manager.datamodel.personal

/**
 * This is a plain mutable class, not a data class, so it has no generated equals, hashCode or
 * copy.
 */
class MyFillTaxInfo {
    var id : String = ""
    var year = ""
    var company = ""
    var url = ""
    var quarter = ""
}
