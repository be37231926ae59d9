package com.solvotro.net

/**
 * Same success rule as ResponseBase, but the body is a paged ResponseList.
 */
class ResponseListBase<T>(
        var result: Int = 0,
        var message: String = ""
) {
    var body: ResponseList<T>? = null
    fun success(): Boolean {
        return 1 == result
    }
}
