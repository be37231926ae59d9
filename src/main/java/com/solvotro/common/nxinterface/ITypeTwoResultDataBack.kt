package com.solvotro.common.nxinterface

/**
 * Like ITypeResultDataBack, with an extra boolean passed before the data.
 */
interface ITypeTwoResultDataBack<T> {
    fun take(type :Int,type2 :Boolean,data :T)
}
