package com.calvilix.manager.datamodel.machine

/**
 * All three fields, including login_num, are Strings and start empty.
 */
class SubmitDataInfo {
    var machine_status: String = ""
    var machine_iswork: String = ""
    var login_num: String = ""
}
