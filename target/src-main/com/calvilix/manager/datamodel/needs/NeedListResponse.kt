package com.calvilix.manager.datamodel.needs

class NeedListResponse {
    /**
     * Held apart from list, so it need not equal list.size.
     */
    var list_count: Int = 0
    var list: ArrayList<NeedListModel> = ArrayList()
    var countMap = ArrayList<NeedTagCountInfo>()
}
