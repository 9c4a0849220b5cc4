/*
 * Lists lock start times as text rows, each with a dot whose selected state comes from a
 * SelectChecker supplied by the caller, so the selection lives outside the adapter and is read
 * again each time a row is bound.
 */
package com.fennelin.ps.lockscreen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.library.base.BaseListAdapter;

import java.util.List;

/**
 * 锁屏时点
 */
public class LockTimeAdapter extends BaseListAdapter<String> {

    private SelectChecker selector;

    public LockTimeAdapter(Context context, List<String> list, SelectChecker selector) {
        super(context, list);
        this.selector = selector;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent; the holder caches both child views so recycled rows
            // skip findViewById.
            convertView = getInflater().inflate(R.layout.one_lock_time_item, null);
            holder.dotView = (ImageView) convertView.findViewById(R.id.select_dot);
            holder.timeText = (TextView) convertView.findViewById(R.id.lock_start_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String startTime = getItem(position);
        holder.timeText.setText(startTime);
        // The checker is asked on every bind, so after the selection changes the dots update only
        // once the rows are bound again, for example after notifyDataSetChanged.
        boolean isSelect = selector.isSelected(position);
        holder.dotView.setSelected(isSelect);

        return convertView;
    }

    public interface SelectChecker {
        boolean isSelected(int pos);
    }

    class ViewHolder {
        public ImageView dotView;
        public TextView timeText;
    }

}
