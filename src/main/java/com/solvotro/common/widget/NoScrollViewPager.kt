/*
 * Both touch paths return false while swiping is off, so the pager neither takes touches from its
 * children nor drags itself.
 */
package com.solvotro.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager whose swiping can be switched off; pages then change only through setCurrentItem.
 */
class NoScrollViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    private var mCanScroll = true

    /**
     * Takes effect from the next touch event; while it is false, the super methods are never
     * called.
     */
    fun setScanScroll(canScroll: Boolean) {
        mCanScroll = canScroll
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = mCanScroll && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = mCanScroll && super.onTouchEvent(ev)
}
