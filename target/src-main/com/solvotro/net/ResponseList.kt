package com.solvotro.net

/**
 * Defaults mean missing fields read as 0 and an empty list rather than null.
 */
data class ResponseList<T>(
        var count: Int = 0,
        var current_page: Int = 0,
        var page_size:Int=0,
        var list: ArrayList<T> = arrayListOf()
)
