/*
 * Removes a topic from the adapter's data when the animation it listens to ends, lowers the topic
 * count shown in any user-centre entry, and refreshes the list.
 */
package com.fennelin.ps.lockscreen.widget;

import android.view.animation.Animation;
import android.widget.BaseAdapter;

import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ps.lockscreen.bean.UserCenterInfo;
import com.fennelin.ps.view.FennelinPullToRefreshListView;

import java.util.List;

public class TopicDeleteListener implements Animation.AnimationListener {

    private BaseAdapter adapter;
    private FennelinPullToRefreshListView listView;
    private List<Object> items;
    private TopicResponse.Topic topic;

    public TopicDeleteListener(BaseAdapter adapter, FennelinPullToRefreshListView listView, List<Object> items, TopicResponse.Topic topic) {
        this.adapter = adapter;
        this.listView = listView;
        this.items = items;
        this.topic = topic;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // With no adapter nothing happens: the topic stays in items and is not marked deleted.
        if (adapter != null) {
            // Marked before removal so any other holder of this Topic object sees it as deleted.
            topic.isDeleted = true;
            items.remove(topic);
            // Each UserCenterInfo entry in the list loses one from its topic count, e.g. 5 becomes
            // 4.
            for (Object o : items) {
                if (o instanceof UserCenterInfo) {
                    ((UserCenterInfo) o).topicNum--;
                }
            }
            adapter.notifyDataSetChanged();
            animation.cancel();
            // A UserCenterInfo entry keeps the list non-empty, so state 0 appears only once
            // neither topics nor that entry remain.
            if (items.isEmpty() && listView != null) {
                listView.stateView.setState(0);
            }
        }
    }

}
