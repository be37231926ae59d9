package com.calvilix.manager.datamodel.auth

class MachineOwnerAuthData {
    var prejectType = ""
    var address = ""
    var machineSn = ""
    var machinePic = ""
    var machineCertification = ""
    var machineType = ""
    var machineCompany = ""
    /**
     * As in CompanyEquipAuthData, machineCounts is text and must be parsed before use as a number.
     */
    var machineCounts = ""
}
