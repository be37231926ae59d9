package com.calvilix.manager.uis.activities.needs.model

/**
 * Every field is nullable with no default, so callers must pass each one, even if null.
 */
data class SeekPayDetailModel(
    var pay_list: List<PayDetailList>?,
    var money: Float?,
    var name: String?
)
