package com.calvilix.manager.datamodel.machine

/**
 * Brand id is held as a string; models default to an empty list.
 */
class BrandInfo {
    var models: List<BrandModel> = ArrayList()
    var brand_name = ""
    var brand_id = ""
}
