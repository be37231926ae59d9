package com.calvilix.manager.uis.activities.needs.model

class NeedFillInfoSubmit {
    var need_id: String = ""
    var work_demand: String = ""
    var pay_type: String = ""
    var standard: String = ""
    /**
     * Held as one String, unlike the list in MatchSubmitData.
     */
    var dtolist: String = ""
}
