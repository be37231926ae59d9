package com.calvilix.manager.datamodel.home

/**
 * The price is kept as text, not a number; both fields default to empty.
 */
data class UnitPrice(
    val unit:String="",
    val price:String=""
)
