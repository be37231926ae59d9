package com.calvilix.manager.datamodel.home

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor for this
 * class.
 */
data class HomeMachineListInfo(
    val area: String = "",
    val standard: String = "",
    val brands: String = "",
    val create_time: String = "",
    val extends: String = "",
    val jxzj_thumb: String = "",
    val adcode: String = "",
    val production_date: String = "",
    val name: String = "",
    val machine_id: String = "",
    val model: String = "",
    val unit_price: List<UnitPrice> = listOf()
)
