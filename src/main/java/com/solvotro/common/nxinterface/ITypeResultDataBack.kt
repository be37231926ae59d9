package com.solvotro.common.nxinterface

/**
 * Callback whose integer type lets one listener tell its calls apart.
 */
interface ITypeResultDataBack<T> {
    fun take(type :Int,data :T)
}
