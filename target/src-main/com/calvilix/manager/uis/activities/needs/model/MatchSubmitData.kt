package com.calvilix.manager.uis.activities.needs.model

class MatchSubmitData {
  var need_id: String = ""
  /**
   * Starts empty, so entries can be added without a null check.
   */
  var dtolist = ArrayList<MatchDetailInfo>()
}
