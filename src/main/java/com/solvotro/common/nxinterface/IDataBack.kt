package com.solvotro.common.nxinterface

/**
 * Single-value callback; LoopSelectionDialog delivers the confirmed item through take.
 */
interface IDataBack<T> {
    fun take(data :T)
}
