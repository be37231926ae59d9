package com.calvilix.manager.uis.activities.needs.model

/**
 * Every field starts as an empty string, never null.
 */
class MatchDetailInfo {
  var machine_user_id: String = ""
  var need_detail_id: String = ""
  var machine_id: String = ""
  var money: String = ""
  var unit: String = ""
}
