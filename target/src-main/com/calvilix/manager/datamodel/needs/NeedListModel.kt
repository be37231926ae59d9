package com.calvilix.manager.datamodel.needs

class NeedListModel {
    var area: String = ""

    var need_id: String = ""
    var create_time: String = ""
    var needimg_url: String = ""
    var name: String = ""
    var adcode_city: String = ""
    /**
     * This is a list here, while NeedInfoData.work_demand is a single String.
     */
    var work_demand: ArrayList<String> = ArrayList()

}
