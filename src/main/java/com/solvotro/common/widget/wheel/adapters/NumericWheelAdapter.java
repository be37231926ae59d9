package com.solvotro.common.widget.wheel.adapters;

import android.content.Context;

/** The numbers min..max as wheel items, each written with format. */
public class NumericWheelAdapter {
    private final int min, max;
    private final String format;

    public NumericWheelAdapter(Context context, int min, int max) {
        this(context, min, max, null);
    }

    public NumericWheelAdapter(Context context, int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) return null;
        int value = min + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    public int getItemsCount() {
        return max - min + 1;
    }
}
