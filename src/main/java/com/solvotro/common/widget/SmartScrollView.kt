package com.solvotro.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/**
 * Scroll view that reports reaching its top and its bottom.
 */
class SmartScrollView(context: Context, attrs: AttributeSet? = null) : NestedScrollView(context, attrs) {
    interface ISmartScrollChangedListener {
        fun onScrolledToBottom()
        fun onScrolledToTop()
    }

    private var mListener: ISmartScrollChangedListener? = null

    fun setScanScrollChangedListener(listener: ISmartScrollChangedListener) {
        mListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (t == 0) mListener?.onScrolledToTop()
        else if (childCount > 0 && t + height >= getChildAt(0).measuredHeight) mListener?.onScrolledToBottom()
    }
}
