package com.solvotro.common.nxinterface

/**
 * Two-value callback, the same shape as IDataBack with a second argument.
 */
interface IDataBackTwo<T,T1> {
    fun take(value :T,value1 :T1)
}
