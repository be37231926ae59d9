package com.calvilix.manager.uis.activities.needs.model

import java.util.ArrayList

// 机械列表
class MachineListInfoModel {
    var need_machine_count = 0
    /**
     * Starts as an empty list, not null, so it can be iterated immediately.
     */
    var details = ArrayList<MachineListInfoSubModel>()
}
