package com.calvilix.manager.datamodel.auth

/**
 * A document a verification category requires.
 */
class AuthRequired {
    var typeName: String = ""
}
