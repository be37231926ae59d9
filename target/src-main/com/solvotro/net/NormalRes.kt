package com.solvotro.net

/**
 * Every field may be null, because all of them start as null.
 */
open class NormalRes {
        var code:String ?= null

        var open_id:String ?= null

        var session_key:String ?= null
}
