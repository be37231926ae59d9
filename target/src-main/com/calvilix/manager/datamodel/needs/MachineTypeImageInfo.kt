package com.calvilix.manager.datamodel.needs

/**
 * Equality and hashing use both fields, so equal pairs count as duplicates.
 */
data class MachineTypeImageInfo(
        var projectType: String,
        var img: String
)
