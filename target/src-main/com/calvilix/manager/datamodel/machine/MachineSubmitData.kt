package com.calvilix.manager.datamodel.machine

/**
 * All four fields are required at construction.
 */
data class MachineSubmitData(
    var login_num: String,//登陆者编码
    var machine_id: String,//机械id
    var machine_iswork: Int,//使用状态 1 工作中 2 空闲中
    var machine_status: Int,//审核状态 0 1 2 3（0未提交，1审核中，2审核通过，3审核未通过，4禁用）
)
