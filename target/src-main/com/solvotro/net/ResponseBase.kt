package com.solvotro.net

/**
 * result 1 means success. Any other value, including the default 0, is failure.
 */
class ResponseBase<T>(var result: Int = 0, var message: String = "") {
    var body: T? = null
    fun success(): Boolean {
        return 1 == result
    }
}
