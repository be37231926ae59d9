package com.solvotro.common.widget.recyclerview.adapter;

import android.content.Context;

import com.solvotro.common.widget.recyclerview.MultiItemTypeAdapter;
import com.solvotro.common.widget.recyclerview.adapter.base.ItemViewDelegate;
import com.solvotro.common.widget.recyclerview.adapter.base.ViewHolder;

import java.util.List;

/**
 * Single-layout adapter: every row uses layoutId and is bound by convert.
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonAdapter(Context context, List<T> datas, final int layoutId) {
        super(context, datas);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position, List<Object> payloads) {
                CommonAdapter.this.convert(holder, t, position, payloads);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T t, int position, List<Object> payloads);
}
