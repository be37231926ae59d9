package com.calvilix.manager.datamodel.needs

/**
 * Equality compares the list fields element by element, not by list identity.
 */
data class HomeNeedDetailInfo(var detail_list: List<HomeNeedMachineDetail>, var need_address: String, var need_devise_img: List<String>
    , var need_id: String, var need_name: String, var need_otherexplain: String,
                              var need_paytype: String, var need_time: String, var need_type: List<String>)
