package com.calvilix.manager.datamodel.auth

/**
 * All fields start as empty strings, never null.
 */
class MachineDriversAuthData {
    var driverPic = ""
    var machineType = ""
    var hopeDistrict = ""
    var address = ""
    var experience = ""
}
