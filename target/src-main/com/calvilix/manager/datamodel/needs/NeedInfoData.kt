package com.calvilix.manager.datamodel.needs

class NeedInfoData : NeedShowData {
    override fun getType(): ShowType {
        return ShowType.Need
    }

    var allNeedMoneySum: Int = 0
    var adcode_city: String = ""
    var address: String = ""
    var advance_order_num: String = ""
    var bag_code: String = ""
    var confirm_sign: String = ""
    var create_time: String = ""
    var detailjsons: ArrayList<PNeedMachineInfo> = ArrayList<PNeedMachineInfo>()
    var name: String = ""
    var need_machine_number: Int = 0
    var need_type: String = ""
    var needs_id: String = ""
    var order_id: String = ""
    var order_num: String = ""
    var quoted_status: String = ""
    /**
     * Copies the current action texts and status into a new NeedListResult; later changes to this
     * object are not reflected in it.
     */
    fun getResultInfo(): NeedListResult {
        val info: NeedListResult = NeedListResult()
        info.estimated_result = if (estimated_result == null) "" else estimated_result
        info.fail_reason = if (fail_reason != null) fail_reason else ""
        info.status_action = status_action
        info.needId = needs_id
        info.orderId = order_id
        info.status_string = getStatusString()
        info.confirm_str = confirmString
        info.cancel_str = cancelString
        info.bag_code = bag_code
        return info
    }

    /**
     * Only status_action 1 or 6 offers a cancel text; every other state returns an empty string,
     * meaning no cancel button.
     */
    val cancelString: String
        //action=5 & quoted_str 全部不操作
        get() {
            if (status_action == 0) return ""
            if (status_action == 2) {
                if ("10" == quoted_status) return ""
                return ""
            }
            if (status_action == 1 || status_action == 6) {
                return "取消"
            } else if (status_action == 5) {
                when (quoted_status) {
                    "1", "2", "4" -> return ""
                    "7" -> return ""
                    "8" -> return ""//等待双方线下签约
                }
            }
            return ""
        }
    /**
     * Mirrors getStatusString: quoted_status "10" under action 2 or 5 opens project management,
     * and quoted_status "1" under action 5 asks to confirm the rental.
     */
    val confirmString: String
        get() {
            if (status_action == 0) return ""//审核中。没有操作
            if (status_action == 2) {
                if ("10" == quoted_status) return "进入项目管理"
                return ""
            }
            if (status_action == 1) return "重新提交"//未通过
            else if (status_action == 6) return "编辑"
            else if (status_action == 5) {
                when (quoted_status) {
                    "7" -> return ""
                    "8" -> return ""//等待双方线下签约
                    "10" -> return "进入项目管理"
                    "1" -> return "确认租机"
                    "2" -> return ""
                    "4" -> return ""
                }
            }
            return ""
        }
    var estimated_result: String = ""
    var fail_reason: String = "" //审核失败的原因
    var status_action: Int = 0
    var transport_money: Int = 0
    var total_price: Double = 0.0
    var total_machine: Int = 0

    // Renamed on the JVM so it does not clash with getType() from NeedShowData
    @get:JvmName("getType_2")
    var type: Int? = null

    var voice_url: String = ""
    var work_demand: String = ""

    /**
     * Action 5 with an unlisted quoted_status falls back to "报价中". Actions 3, 4, 6 and unknown
     * values use getStatusActionString.
     */
    fun getStatusString(): String {
        if (status_action == 0) return "审核中" //审核中。没有操作
        if (status_action == 2) {
            if ("10" == quoted_status) return "订单完成"
            return "进行中"
        }
        if (status_action == 1) return "审核未通过"//审核未通过。没有操作
        if (status_action == 5) {
            when (quoted_status) {
                "10" -> return "订单完成"
                "1" -> return "待确认"
                "2" -> return "报价中";
                "4" -> return "订单待生成";
                "7" -> return "等待双方线下签约";
                "8" -> return "等待双方线下签约";
            }
            return "报价中"
        }
        return getStatusActionString()
    }

    /**
     * Any status_action outside 0..6 maps to "缓存".
     */
    fun getStatusActionString(): String {
        when (status_action) {
            0 -> return "审核中" //审核中。没有操作
            1 -> return "审核未通过"//审核未通过。没有操作
            2 -> return "进行中"
            3 -> return "完成"
            4 -> return "已取消"
            5 -> return "询价中"
            6 -> return "待提交"
        }
        return "缓存"
    }
}
