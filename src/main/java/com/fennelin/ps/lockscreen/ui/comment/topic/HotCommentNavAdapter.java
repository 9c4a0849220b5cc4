/*
 * Shows the hot-comment navigation entry as a fixed layout. The row is inflated once and reused as
 * is, and no data from the item is bound to it.
 */
package com.fennelin.ps.lockscreen.ui.comment.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ps.lockscreen.ui.comment.ItemAdapter;

import java.util.List;

public class HotCommentNavAdapter extends ItemAdapter<TopicResponse.HotCommentNav> {

    public HotCommentNavAdapter(Context context, List<Object> items, BaseAdapter adapter) {
        super(context, items, adapter);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        // A recycled row is returned unchanged, since nothing in it depends on position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.topic_item_hot, null);
        }
        return convertView;
    }
}
