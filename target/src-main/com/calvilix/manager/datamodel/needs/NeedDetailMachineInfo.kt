package com.calvilix.manager.datamodel.needs

import com.solvotro.common.utils.StringExt

/**
 * Only num is an Int; number and total stay strings and are never parsed here.
 */
data class NeedDetailMachineInfo(
        var description: String,
        var needs_detail_id: String,
        var needs_id: String,
        var norm: String,
        var num: Int,
        var number: String,
        var number_unit: String,
        var start_time: String,
        var total: String,
        var type_detail_name: String,
        var unitname: String,
        var machinelist: ArrayList<NeedDetailRequiredMachineInfo>
) {
    /**
     * Returns the fixed placeholder text whenever StringExt reports norm as null or empty.
     */
    fun getNormStr(): String {
        return if (StringExt.isNullOrEmpty(norm)) "暂无" else norm
    }
}
