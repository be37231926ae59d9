package com.calvilix.manager.uis.activities.needs.model

/**
 * Numbers start at 0 and strings empty, so nothing is null.
 */
class NeedMatchTitle {
  var machineBrand = ""
  var machineModel = ""
  var machineType = 0
  var machineSize = 0
  var matchinInfo = ""
  var refreshCount = 0
}
