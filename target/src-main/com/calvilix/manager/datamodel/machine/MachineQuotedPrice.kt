package com.calvilix.manager.datamodel.machine

/**
 * 机械报价
 */
data class MachineQuotedPrice(
    var price: String,               //金额
    var unit: String,                //单位
)
