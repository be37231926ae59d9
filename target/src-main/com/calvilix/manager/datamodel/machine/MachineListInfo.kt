package com.calvilix.manager.datamodel.machine

import com.solvotro.common.utils.StringExt

class MachineListInfo {
    var is_iot = 0//1有牛眼 0没有
    var machine_iswork = 0//机械使用状态 0 1 2
    var machine_size = 0//吨位字段，就是状态字段的分类(状态大于0才有)
    var machine_status = 0//机械审核状态 0 1 2 3（0未提交，1审核中，2审核通过，3审核未通过，4禁用）
    var machine_type = 0//1机械组 2作业
    var machine_brand_model = ""
    var type = ""//作业机械和汽车有
    var machine_id = ""
    var machine_name = ""
    var machine_code = ""
    var project_name = ""
    var advance_order_num = ""//汽车
    var machine_jxzjimg = ""
    var machine_jxzmimg = ""
    var machine_jxcmimg = ""
    var machine_address = ""
    var machine_address_lat = ""
    var machine_fail_msg = ""


    /**
     * Empty or null messages fall back to a default prompt.
     */
    fun getFailedReason(): String {
        return if (StringExt.isNullOrEmpty(machine_fail_msg)) "审核未通过，请重新提交" else machine_fail_msg
    }

    fun getMCode(): String {
        return if (machine_code.isNotEmpty()) {
            machine_code
        } else {
            "暂无信息"
        }
    }

    /**
     * Statuses 2, 4 and any other value fall back to usage state; an unknown usage state shows the
     * status number, e.g. "未知4".
     */
    fun getStatusString(): String {
        return when (machine_status) {
            0 -> "未提交"
            1 -> "审核中"
            3 -> "审核未通过"
            else -> {
                // 其余审核状态按使用状态显示
                when (machine_iswork) {
                    1 -> "工作中"
                    2 -> "空闲中"
                    else -> "未知" + machine_status
                }
            }
        }
    }

    /**
     * Only unsubmitted (0) or rejected (3) machines may be edited.
     */
    fun canEdit(): Boolean {
        return machine_status == 0 || machine_status == 3
    }

    /**
     * 是否和状态一致
     * @param type 状态筛选条件
     */
    fun hasStatus(type: Int): Boolean {
        // -1 is the no-filter value and matches every machine.
        if (type == -1) return true
        if (type == machine_status) return true
        // For approved machines the filter is the usage state plus 3, so 4 matches working (1) and
        // 5 matches idle (2).
        if (machine_status == 2 && type == machine_iswork + 3) return true
        return false
    }
}
