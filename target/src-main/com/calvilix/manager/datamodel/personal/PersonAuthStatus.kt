package com.calvilix.manager.datamodel.personal

/**
 * Every map is nullable, so callers must handle each one being absent.
 */
data class PersonAuthStatus(
    val driversmap: Driversmap?,
    val ownermap: Ownermap?,
    val pmmap: Pmmap?,
    val realnamemap: Realnamemap?
)
