/*
 * isMobileNO needs the whole string to match, so surrounding spaces or any prefix fail.
 */
package com.solvotro.common.utils

object StringExt {
    fun isNullOrEmpty(s: String?): Boolean = s == null || s.isEmpty()

    // A mainland mobile number: 11 digits starting with 1.
    fun isMobileNO(s: String): Boolean = Regex("1\\d{10}").matches(s)
}
