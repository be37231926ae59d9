/*
 * A fixed tab description for the tab layout: a title plus the drawable ids for the selected and
 * unselected icons.
 */
package com.solvotro.base

import com.solvotro.tablayout.listener.CustomTabEntity

class TabEntity(private val title: String, private val selectedIcon: Int, private val unSelectedIcon: Int) : CustomTabEntity {
    override fun getTabTitle(): String = title
    override fun getTabSelectedIcon(): Int = selectedIcon
    override fun getTabUnselectedIcon(): Int = unSelectedIcon
}
