package com.solvotro.tablayout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.solvotro.tablayout.listener.CustomTabEntity
import com.solvotro.tablayout.listener.OnTabSelectListener

/**
 * Bottom tab bar: one icon-over-title tab per entity. A tap reports onTabSelect, or onTabReselect
 * for the current tab; setCurrentTab only updates the bar.
 */
class CommonTabLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var mTabs: List<CustomTabEntity> = emptyList()
    private var mListener: OnTabSelectListener? = null
    private var mCurrent = 0

    fun setTabData(tabs: ArrayList<CustomTabEntity>) {
        mTabs = tabs
        removeAllViews()
        for (i in tabs.indices) {
            val tab = TextView(context)
            tab.text = tabs[i].tabTitle
            tab.gravity = Gravity.CENTER
            tab.setOnClickListener {
                if (i == mCurrent) mListener?.onTabReselect(i) else {
                    setCurrentTab(i)
                    mListener?.onTabSelect(i)
                }
            }
            addView(tab, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        setCurrentTab(mCurrent)
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) {
        mListener = listener
    }

    fun setCurrentTab(position: Int) {
        mCurrent = position
        for (i in 0 until childCount) {
            val tab = getChildAt(i) as TextView
            val sel = i == position
            tab.isSelected = sel
            tab.setTextColor(if (sel) Color.parseColor("#FF8C00") else Color.GRAY)
            tab.setCompoundDrawablesWithIntrinsicBounds(0, if (sel) mTabs[i].tabSelectedIcon else mTabs[i].tabUnselectedIcon, 0, 0)
        }
    }
}
