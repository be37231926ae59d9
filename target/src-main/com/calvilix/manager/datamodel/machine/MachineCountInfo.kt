package com.calvilix.manager.datamodel.machine

/**
 * All counts default to zero until filled.
 */
class MachineCountInfo {
    var free_machines_count = 0//空闲
    var iot_machines_count = 0
    var is_owner = 0
    var machines_count = 0//全部
    var machines_fail = 0//未通过
    var work_machines_count = 0//正在使用
}
