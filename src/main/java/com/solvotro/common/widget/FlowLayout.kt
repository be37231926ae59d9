/*
 * onMeasure and onLayout both call flow(), so the measured height and the placed positions follow
 * the same wrapping rule. Measuring passes no callback and only computes the height.
 */
package com.solvotro.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * Lays its children out left to right, wrapping to a new line when a row is full.
 */
class FlowLayout(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    private var mHSpacing = 0
    private var mVSpacing = 0

    fun setHorizontalSpacing(px: Int) {
        mHSpacing = px
        requestLayout()
    }

    fun setVerticalSpacing(px: Int) {
        mVSpacing = px
        requestLayout()
    }

    /** Places the children within maxWidth; calls place(child, left, top) for each, returns the height used. */
    private fun flow(maxWidth: Int, place: ((Int, Int, Int) -> Unit)?): Int {
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            // A new row starts only when the current row already holds a child, so a child wider
            // than the row sits alone on its own row. With width 300, no padding, spacing 10 and
            // three 120px children, the children go at x 0 and 130; the third wraps because 260 +
            // 120 > 300.
            if (x > paddingLeft && x + child.measuredWidth > maxWidth - paddingRight) {
                x = paddingLeft
                y += rowHeight + mVSpacing
                rowHeight = 0
            }
            place?.invoke(i, x, y)
            x += child.measuredWidth + mHSpacing
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        // The height is the bottom of the last row plus the bottom padding.
        return y + rowHeight + paddingBottom
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured with an unspecified height so that each keeps its natural height
        // for the row math.
        measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // resolveSize keeps the content height within the parent's limit.
        setMeasuredDimension(width, resolveSize(flow(width, null), heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // r - l is this layout's own width, the same width onMeasure passed to flow().
        flow(r - l) { i, x, y ->
            val child = getChildAt(i)
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
        }
    }
}
