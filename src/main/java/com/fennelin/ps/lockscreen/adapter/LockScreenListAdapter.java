/*
 * Shows one list with three row kinds (topics, user info items and user detail info) by
 * registering one delegate per kind on a MultiTypeAdapter, with all three sharing the same item
 * list. The delete-mode flag is handed to each delegate, and a scroll state field lets callers ask
 * whether the list is idle.
 */
package com.fennelin.ps.lockscreen.adapter;

import android.content.Context;
import android.widget.AbsListView.OnScrollListener;

import com.fennelin.ps.lockscreen.ui.comment.topic.TopicAdapter;
import com.fennelin.ps.lockscreen.userinfo.adapter.UserDetailInfoAdapter;
import com.fennelin.ps.lockscreen.userinfo.adapter.UserInfoItemAdapter;
import com.fennelin.ps.view.FennelinPullToRefreshListView;

import java.util.List;

public class LockScreenListAdapter extends MultiTypeAdapter {
    /**
     * Holds the last scroll state stored by whoever drives this adapter; its default 0 equals
     * SCROLL_STATE_IDLE, so isIdle returns true before anything is assigned.
     */
    public int state;

    public LockScreenListAdapter(Context context, FennelinPullToRefreshListView parent, List<Object> list, UserInfoItemAdapter.TopicActionListener listener, boolean isDeleteMode) {
        super(context, list);

        TopicAdapter topicAdapter = new TopicAdapter(context, parent, list, this);
        topicAdapter.hideUserInfo = true;
        topicAdapter.showDelete = isDeleteMode;

        UserInfoItemAdapter userInfoItemAdapter = new UserInfoItemAdapter(context, list, this, listener);
        userInfoItemAdapter.editMode = isDeleteMode;

        // Delegates are registered in this order, so with distinct class names they get view types
        // 0, 1 and 2.
        addDelegate(topicAdapter);
        addDelegate(userInfoItemAdapter);
        addDelegate(new UserDetailInfoAdapter(context, list, this, isDeleteMode));
    }

    public boolean isIdle() {
        return state == OnScrollListener.SCROLL_STATE_IDLE;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }
}
