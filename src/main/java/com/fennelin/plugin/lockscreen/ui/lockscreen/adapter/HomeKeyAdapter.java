/*
 * List adapter for the Home-key settings rows. Each row shows its 1-based number, a title and a
 * content title, and holds the item's own pre-built view inside a container. Rows are reused
 * through a ViewHolder kept in the row's tag, so the item view is moved from row to row rather
 * than inflated again.
 */
package com.fennelin.plugin.lockscreen.ui.lockscreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennelin.ls.library.base.BaseListAdapter;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.plugin.lockscreen.ui.setting.activity.LockHomeKeyAct;

import java.util.List;

/**
 * Home键设置列表适配器
 */
public final class HomeKeyAdapter extends BaseListAdapter<LockHomeKeyAct.HomeKeyItem> {

    /**
     * The same list given to the base adapter; getView reads it by position.
     */
    private List<LockHomeKeyAct.HomeKeyItem> items;

    public HomeKeyAdapter(Context mContext, List<LockHomeKeyAct.HomeKeyItem> items) {
        super(mContext, items);
        this.items = items;
    }

    final class ViewHolder {
        LinearLayout contentView;
        TextView numberText;
        TextView titleText;
        TextView contentTitleText;
    }

    /**
     * A single holder shared by all rows and reassigned on each getView call, so it is valid only
     * during that call.
     */
    private ViewHolder holder;

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        if (v == null) {
            holder = new ViewHolder();

            v = LayoutInflater.from(context).inflate(R.layout.plugin_lock_home_key_item, parent, false);
            holder.contentView = (LinearLayout) v.findViewById(R.id.content_view);
            holder.numberText = (TextView) v.findViewById(R.id.number);
            holder.titleText = (TextView) v.findViewById(R.id.title);
            holder.contentTitleText = (TextView) v.findViewById(R.id.content_title);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        LockHomeKeyAct.HomeKeyItem item = items.get(position);

        // Cleared first so a recycled row drops the previous item's view before this item's view
        // is added; an item's view still held by another row leaves that row first.
        holder.contentView.removeAllViews();
        if (item.view.getParent() != null) {
            ((ViewGroup) item.view.getParent()).removeView(item.view);
        }
        holder.contentView.addView(item.view);
        // Position 0 is shown as "1", position 1 as "2", and so on.
        holder.numberText.setText("" + (position + 1));
        holder.titleText.setText(item.title);
        holder.contentTitleText.setText(item.contentTitle);
        return v;
    }

}
