package com.solvotro.common.nxinterface

/**
 * Three-value callback; ThreeLoopSelectionDialog passes main key, sub key, final item.
 */
interface IDataBackThree<T,T1,T2> {
    fun take(value :T,value1 :T1,value2:T2)
}
