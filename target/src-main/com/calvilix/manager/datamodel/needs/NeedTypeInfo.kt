package com.calvilix.manager.datamodel.needs

class NeedTypeInfo {


    var name: String = ""
    var type_id: Int = 0
    var add: String = ""
    
    /**
     * menu starts as an empty list rather than null, so it can be iterated directly.
     */
    var menu = ArrayList<SizeInfo>()

}
