package com.calvilix.manager.datamodel.needs

class PNeedMachineInfo : NeedShowData {
    /**
     * Any non-empty start_time makes this a Required row; only an empty one gives Machine.
     */
    override fun getType(): ShowType {
        if(start_time.isNotEmpty()){
            return ShowType.Required
        }
        return ShowType.Machine
    }

    var brands_model: String = ""
    var description: String = ""
    var jxzj: String = ""
    var jxzj_thumb: String = ""
    var name: String = ""
    var needs_detail_id: String = ""
    var norm: String = ""
    var number: String = ""
    var num: Int = 0
    var number_unit: String = ""
    var start_time: String = ""
    var total: String = ""
    var type_detail_name: String = ""
    var unitname: String = ""
    var status: String = ""
    var bag_code: String = ""
    var need_id: String = ""
    var needs_id: String = ""

    var money: Double = 0.0

    /**
     * needInfo defaults to null, so readers must handle its absence.
     */
    var needInfo:NeedInfoData? = null
}
