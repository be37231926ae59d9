/*
 * Maps an item and its position to the layout resource id used for it.
 */
package com.solvotro.common.widget.recyclerview

interface MultipleType<T> {

    fun getLayoutId(item: T, position: Int): Int
}
