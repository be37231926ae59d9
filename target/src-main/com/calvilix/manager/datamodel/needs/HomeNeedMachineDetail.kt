package com.calvilix.manager.datamodel.needs

/**
 * Only machine_num is numeric; the totals are Strings, and no field accepts null.
 */
data class HomeNeedMachineDetail(var machine_norm: String, var machine_num: Int, var machine_num_name: String, var machine_start_time: String
                                 , var machine_type: String, var machine_type_icon_url: String, var machine_type_size: String,
                                 var machine_unit_total: String, var machine_unit_total_name: String)
