/*
 * Abstract BaseAdapter over a list owned by the caller. The adapter keeps the very list passed in,
 * getList and getData both return that same list, and subclasses build rows with the shared
 * inflater.
 */
package com.fennelin.ls.library.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有调用者传入的同一个 list，调用者改动后 notifyDataSetChanged
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    private List<T> list;
    private LayoutInflater inflater;

    public BaseListAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public List<T> getList() {
        return list;
    }

    public List<T> getData() {
        return list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they shift whenever the list is reordered.
        return position;
    }
}
