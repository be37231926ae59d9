package com.calvilix.manager.uis.activities.needs.model

// 合同信息
data class MachinePMContractInfoModel(var list: ContractInfoModel?)
