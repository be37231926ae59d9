/*
 * The canvas is clipped before the image view paints, so everything it draws falls inside the
 * circle.
 */
package com.solvotro.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView that draws its image cropped to a circle.
 */
class CircleImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private val mPath = Path()

    override fun onDraw(canvas: Canvas) {
        mPath.reset()
        // The radius is half the shorter side: a 200×100 view gets radius 50, centred at (100,
        // 50).
        mPath.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
        // Saved and restored around the clip so that it does not affect drawing after this view.
        canvas.save()
        canvas.clipPath(mPath)
        super.onDraw(canvas)
        canvas.restore()
    }
}
