/*
 * Long-click callback with nullable data and a position, returning a Boolean to the caller.
 */
package com.solvotro.common.widget.recyclerview.adapter

/**
 * OnItemLongClickListener
 */
interface OnItemLongClickListener {
    fun onItemLongClick(data: Any?,position: Int):Boolean
}
