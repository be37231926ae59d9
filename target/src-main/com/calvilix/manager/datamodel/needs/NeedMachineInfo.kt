package com.calvilix.manager.datamodel.needs

import com.google.gson.JsonObject

/**
 * number defaults to 1. unitName, typeName and sizeName are never written by toJsonData.
 */
class NeedMachineInfo {
    var typeId: Int = 0
    var typeName: String = ""
    var sizeName: String = ""
    var typeSize: Int = 0
    var unit: Int = 0
    var number: Int = 1
    var norm: String = ""
    var startTime: String = ""
    var total: String = ""
    var description: String = ""
    var unitName: String = "台班"

    fun toJsonData(): JsonObject {
        val json = JsonObject()
        json.addProperty("type_id", typeId)
        json.addProperty("type_size", typeSize)
        json.addProperty("number", number)
        json.addProperty("norm", norm)
        json.addProperty("start_time", startTime)
        // The same unit value is sent under both "unit" and "number_unit".
        json.addProperty("unit", unit)
        json.addProperty("number_unit", unit)
        json.addProperty("total", total)
        json.addProperty("description", description)
        return json
    }

}
