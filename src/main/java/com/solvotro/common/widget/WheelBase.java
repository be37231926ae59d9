package com.solvotro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A vertical wheel drawn as text rows; dragging moves it and the centred row is the current one. */
public abstract class WheelBase extends View {
    private static final int VISIBLE = 5;
    private float offset, lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;

    protected WheelBase(Context context, AttributeSet attrs, int itemHeightDp) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = itemHeightDp * density;
    }

    protected abstract int count();

    protected abstract String text(int index);

    protected abstract int current();

    /** Where a drag ends: the row it came to rest on. */
    protected abstract void moveTo(int index);

    /** Clamps index to the rows and drops any drag in progress. */
    protected int settle(int index) {
        offset = 0;
        invalidate();
        return Math.max(0, Math.min(index, count() - 1));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), (int) (itemHeight * VISIBLE));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centre - itemHeight / 2, getWidth(), centre - itemHeight / 2, paint);
        canvas.drawLine(0, centre + itemHeight / 2, getWidth(), centre + itemHeight / 2, paint);
        for (int i = 0; i < count(); i++) {
            float y = centre + (i - current()) * itemHeight + offset;
            if (y < -itemHeight || y > getHeight() + itemHeight) continue;
            paint.setColor(i == current() ? Color.BLACK : Color.GRAY);
            canvas.drawText(text(i), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(current() - Math.round(offset / itemHeight));
                return true;
        }
        return super.onTouchEvent(event);
    }
}
