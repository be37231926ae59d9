package com.calvilix.manager.datamodel

import com.calvilix.manager.datamodel.company.Enterprisemap
import com.calvilix.manager.datamodel.company.Equipmentmap
import com.calvilix.manager.datamodel.company.Projectmap
import com.calvilix.manager.datamodel.personal.Driversmap
import com.calvilix.manager.datamodel.personal.Ownermap
import com.calvilix.manager.datamodel.personal.Pmmap
import com.calvilix.manager.datamodel.personal.Realnamemap

/**
 * Each auth group is nullable, so callers must handle any group being absent.
 */
data class AllAuthStatus(val driversmap : Driversmap?,
                          val ownermap : Ownermap?,
                          val pmmap : Pmmap?,
                          val enterprisemap : Enterprisemap?,
                          val equipmentmap : Equipmentmap?,
                          val projectmap : Projectmap?,
                          val realnamemap : Realnamemap?
)
