package com.calvilix.manager.datamodel.auth

class AuthRequired {
    var typeName: String = ""
}
