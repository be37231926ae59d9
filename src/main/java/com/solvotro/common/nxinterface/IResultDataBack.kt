package com.solvotro.common.nxinterface

/**
 * Callback carrying a boolean result flag together with the delivered data.
 */
interface IResultDataBack<T> {
    fun resultTake(result:Boolean, data :T)
}
