package com.calvilix.manager.datamodel.needs

/**
 * Every field defaults to an empty string, so a no-argument instance has no null fields.
 */
class NeedDetailRequiredMachineInfo {
    var brands_model: String = ""
    var money: String = ""
    var jxzj_thumb: String = ""
    var jxzj: String = ""
    var name: String = ""
    var id: String = ""
    var machine_id: String = ""
}
