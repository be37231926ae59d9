package com.calvilix.manager.uis.activities.needs.model

data class Detail(
    val machine_list: List<Machine>,
    val machine_num: Int,
    val needs_detail_id: String,
    val price_unit: String,
    val type_name: String,
    val type_size_name: String
) {
    /**
     * Builds a new title model on each call; type_size_name is not copied.
     */
    fun getMachineTilteView(): MatchTitleModel {
        val matchTitleModel = MatchTitleModel()
        matchTitleModel.title = type_name
        matchTitleModel.needs_detail_id = needs_detail_id
        // The new list is filled from machine_list, so edits to totalMachine leave this Detail
        // unchanged.
        matchTitleModel.totalMachine = ArrayList()
        matchTitleModel.totalMachine!!.addAll(machine_list)
        matchTitleModel.required_num = machine_num
        matchTitleModel.price_unit = price_unit
        return matchTitleModel
    }
}
