package com.calvilix.manager.uis.activities.needs.model

data class MatchConfirmNeedDetailInfo(
    val address: String,
    val expect_period: String,
    var countdown: String?,
    val match_price_no_count: Int,
    val match_price_ok_count: Int,
    val match_price_yes_count: Int,
    val matchprice: Boolean,
    val name: String,
    val replay_end_time: String
)
