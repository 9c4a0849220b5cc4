/*
 * List adapter for choosing a home app, where each one_launcher_item row shows an AppInfo's icon
 * and label. Rows are recycled: a row is inflated only when convertView is null.
 */
package com.fennelin.plugin.lockscreen.ui.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelin.ls.library.base.BaseListAdapter;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.plugin.lockscreen.util.HomeUtils;

import java.util.List;

/**
 * 桌面选择列表：图标和名称
 */
public final class LauncherAdapter extends BaseListAdapter<HomeUtils.AppInfo> {

    public LauncherAdapter(Context context, List<HomeUtils.AppInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both icon and name are set on every call, so a recycled row never keeps the previous
        // item's content.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.one_launcher_item, parent, false);
        }
        HomeUtils.AppInfo info = getItem(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(info.getIcon());
        ((TextView) convertView.findViewById(R.id.name)).setText(info.getLabel());
        return convertView;
    }
}
