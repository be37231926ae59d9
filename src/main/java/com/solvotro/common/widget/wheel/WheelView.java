package com.solvotro.common.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;

import com.solvotro.common.widget.WheelBase;
import com.solvotro.common.widget.wheel.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/** Vertical wheel over a NumericWheelAdapter; dragging moves the current item. */
public class WheelView extends WheelBase {
    private NumericWheelAdapter adapter;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs, 36);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public int getCurrentItem() { return currentItem; }

    /** Clamps index to the adapter's range; a change is told to the changing listeners. */
    public void setCurrentItem(int index) {
        index = settle(index);
        if (index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) l.onChanged(this, old, index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected int count() { return adapter == null ? 0 : adapter.getItemsCount(); }

    @Override
    protected String text(int index) { return adapter.getItemText(index).toString().trim(); }

    @Override
    protected int current() { return currentItem; }

    @Override
    protected void moveTo(int index) { setCurrentItem(index); }
}
