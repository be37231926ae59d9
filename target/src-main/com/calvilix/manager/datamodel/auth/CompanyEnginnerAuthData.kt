package com.calvilix.manager.datamodel.auth

/**
 * All fields start as empty strings, never null.
 */
class CompanyEnginnerAuthData {
    var pmType = ""
    var name = ""
    var phone = ""
    var pmFile = ""
    var pmVideo = ""
    var pmAddress = ""
}
