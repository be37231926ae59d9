package com.calvilix.manager.uis.activities.needs.model

/**
 * All three fields start as empty strings, never null.
 */
class NeedMachineBrandInfo {
  var needs_detail_id: String = ""
  var brands = ""
  var model = ""
}
