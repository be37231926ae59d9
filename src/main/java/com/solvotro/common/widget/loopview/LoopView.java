package com.solvotro.common.widget.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Vertical wheel of strings; the centred row is the selected item. */
public class LoopView extends View {
    private static final int VISIBLE = 5;
    private List<String> items = new ArrayList<>();
    private LoopScrollListener listener;
    private int currentPosition;
    private float offset, lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = 40 * density;
    }

    public List<String> getItems() { return items; }

    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
        currentPosition = Math.max(0, Math.min(currentPosition, this.items.size() - 1));
        invalidate();
    }

    public LoopScrollListener getListener() { return listener; }

    public void setListener(LoopScrollListener listener) { this.listener = listener; }

    public int getSelectedItem() { return currentPosition; }

    public int getCurrentPosition() { return currentPosition; }

    /** Moves the wheel to position as a scroll would, telling the listener when it changes. */
    public void setCurrentPosition(int position) {
        int p = Math.max(0, Math.min(position, items.size() - 1));
        offset = 0;
        invalidate();
        if (p == currentPosition) return;
        currentPosition = p;
        if (listener != null) listener.onItemSelect(p);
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
        for (int i = 0; i < items.size(); i++) {
            float y = centre + (i - currentPosition) * itemHeight + offset;
            if (y < -itemHeight || y > getHeight() + itemHeight) continue;
            paint.setColor(i == currentPosition ? Color.BLACK : Color.GRAY);
            canvas.drawText(items.get(i), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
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
                setCurrentPosition(currentPosition - Math.round(offset / itemHeight));
                return true;
        }
        return super.onTouchEvent(event);
    }
}
