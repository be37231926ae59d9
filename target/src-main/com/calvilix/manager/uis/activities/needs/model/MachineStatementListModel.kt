package com.calvilix.manager.uis.activities.needs.model

// 结算单列表
data class MachineStatementListModel(var list: List<MachineStatementModel>?) {
}
