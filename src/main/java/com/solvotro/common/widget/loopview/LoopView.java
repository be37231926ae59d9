package com.solvotro.common.widget.loopview;

import android.content.Context;
import android.util.AttributeSet;

import com.solvotro.common.widget.WheelBase;

import java.util.ArrayList;
import java.util.List;

/** Vertical wheel of strings; the centred row is the selected item. */
public class LoopView extends WheelBase {
    private List<String> items = new ArrayList<>();
    private LoopScrollListener listener;
    private int currentPosition;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs, 40);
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
        int p = settle(position);
        if (p == currentPosition) return;
        currentPosition = p;
        if (listener != null) listener.onItemSelect(p);
    }

    @Override
    protected int count() { return items.size(); }

    @Override
    protected String text(int index) { return items.get(index); }

    @Override
    protected int current() { return currentPosition; }

    @Override
    protected void moveTo(int index) { setCurrentPosition(index); }
}
