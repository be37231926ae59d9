package com.calvilix.manager.uis.activities.needs.model

/**
 * Every field may be null. Money is a Float, not an exact decimal.
 */
data class PayDetailList(
    var money: Float?,
    var pay_type: String?,
    var pay_time: String?
)
