package com.calvilix.manager.datamodel.auth

/**
 * All fields start as empty strings, never null.
 */
class PersonPMAuthData {
    var pmCompany = ""
    var pmType = ""
    var pmAddress = ""
    var name = ""
    var phone = ""
    var pmFile = ""
    var pmVideo = ""
}
