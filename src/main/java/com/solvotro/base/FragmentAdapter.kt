/*
 * Gives the pager the prebuilt fragments by position; getCount reads the list size directly, so
 * the list must not change size.
 */
package com.solvotro.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pager adapter over a fixed fragment list; only the shown page is resumed.
 */
open class FragmentAdapter(private val fragments: List<BaseFragment>, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
