package com.calvilix.manager.datamodel.machine

data class MachineDetailInfo(
    var brand_model: String,
    var cpmp: String,
    var jxhgz: String,
    var jxzj: String,
    var jxzm: String,
    var jxzp: MutableList<String>,
    var jxjblist: MutableList<String>,
    var machine_num: String,
    var machine_address: String,
    var machine_standard: String,
    var machine_address_adcode: String,
    var machine_address_lat: String,
    var machine_address_lon: String,
    var machine_code: String,
    var machine_fail_msg: String,
    var machine_id: String,
    var machine_isIot: Int,
    var machine_iswork: Int,
    var machine_name: String,
    var machine_other_support: String,
    var machine_purchase_time: String,
    var machine_quotedPrice: List<MachineQuotedPrice>,
    var machine_status: Int,
    var machine_type: Int,
    var machine_video: String,
    var tonnage: Any,
    var type: String,
    var machine_driver: String,
    var machine_driver_phone: String,
    var brands: String,
    var model: String,
    var user_referrer: String,
    var machine_project_type: MutableList<String>,
) {
    /**
     * Editing is allowed only for status 0 and 3. Status 1 and every other code return false.
     */
    fun canEdit(): Boolean {
        return machine_status == 0 || machine_status == 3
    }

    /**
     * Status codes 0, 1 and 3 get their own labels. Any other status, 2 included, is labelled from
     * machine_iswork, and if that is neither 1 nor 2 the fallback shows machine_status, not
     * machine_iswork.
     */
    fun getStatusString(): String {
        return when (machine_status) {
            0 -> "未提交"
            1 -> "审核中"
            3 -> "审核未通过"
            else -> when (machine_iswork) {
                1 -> "工作中"
                2 -> "空闲中"
                else -> "未知$machine_status"
            }
        }
    }
}
