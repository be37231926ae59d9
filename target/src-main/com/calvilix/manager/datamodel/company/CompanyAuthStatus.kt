package com.calvilix.manager.datamodel.company

import com.calvilix.manager.datamodel.personal.Realnamemap

/**
 * Any of the four maps may be null, so check each one before reading it.
 */
data class CompanyAuthStatus(
    val enterprisemap: Enterprisemap?,
    val equipmentmap: Equipmentmap?,
    val projectmap: Projectmap?,
    val realnamemap: Realnamemap?
)
