/*
 * Two flags, set from touch dispatch and from overscroll, are read in onScrollChanged and passed
 * to the listener along with the scroll positions.
 */
package com.solvotro.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

/**
 * Scroll view that reports each scroll change, saying whether a finger drag caused it.
 */
class ScrollViewEx(context: Context, attrs: AttributeSet? = null) : NestedScrollView(context, attrs) {
    fun interface OnScrollChangedListener2 {
        fun onScrollChanged(isTouchMove: Boolean, l: Int, t: Int, oldl: Int, oldt: Int, clamped: Boolean)
    }

    private var mListener: OnScrollChangedListener2? = null
    /**
     * True from finger down until up or cancel, so a fling that continues after the finger lifts
     * reports false.
     */
    private var mTouching = false
    private var mClamped = false

    fun setOnScrollChangedListener2(listener: OnScrollChangedListener2) {
        mListener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            // Set in dispatchTouchEvent, so the flag is updated even when a child consumes the
            // touch.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> mTouching = true
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> mTouching = false
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        // Keeps the last vertical clamp from overscroll, which is true when the scroll is stopped
        // at the top or bottom edge.
        mClamped = clampedY
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // super runs first so the scroll state is updated before the listener is called.
        super.onScrollChanged(l, t, oldl, oldt)
        mListener?.onScrollChanged(mTouching, l, t, oldl, oldt, mClamped)
    }
}
