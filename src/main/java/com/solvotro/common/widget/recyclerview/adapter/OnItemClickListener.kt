/*
 * Callback that takes the clicked item's data, which may be null, and its position.
 */
package com.solvotro.common.widget.recyclerview.adapter

/**
 * OnItemClickListener
 */
interface OnItemClickListener {

    fun onItemClick(data:Any?,position: Int)
}
