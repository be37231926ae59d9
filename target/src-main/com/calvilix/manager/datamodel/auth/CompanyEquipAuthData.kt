package com.calvilix.manager.datamodel.auth

class CompanyEquipAuthData {
    var prejectType = ""
    var address = ""
    var machineSn = ""
    var machinePic = ""
    var machineCertification = ""
    var machineType = ""
    /**
     * The count is kept as a String, empty by default, so parse it before any arithmetic.
     */
    var machineCounts = ""
}
