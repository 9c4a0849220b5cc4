/*
 * A vertical layout holding a hidden header text, a ListView and a footer StateView.
 * dispatchTouchEvent sees each gesture before the children. A downward drag past pullDistance at
 * the top shows the release hint and calls onPullDownToRefresh on release. An upward drag past it
 * at the bottom, or a scroll that stops there, calls onPullUpToRefresh while hasMore is true. The
 * refreshing flag blocks another load until onRefreshComplete or setLoading(false) clears it, and
 * scroll events go on to the listener from setOnScrollListener.
 */
package com.fennelin.ps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennelin.plugin.lockscreen.R;

/**
 * 下拉刷新、上拉加载更多的列表。列表底部的 stateView 显示加载状态：
 * 0 不显示，2 加载中，3 加载失败，4 已全部加载，6 没有内容
 */
public class FennelinPullToRefreshListView extends LinearLayout implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }

    public interface OnLoadListener {
        void loadFirstPage();

        void loadNextPage();
    }

    /**
     * Public so that callers can set the footer after a load, for example 3 on failure or 4 when
     * no pages remain.
     */
    public final StateView stateView;

    private TextView header;
    private ListView listView;
    private OnRefreshListener refreshListener;
    private AbsListView.OnScrollListener scrollListener;

    /**
     * Only pull-down checks this flag; pullUp ignores it.
     */
    private boolean pullEnable = true;
    private boolean hasMore = true;
    private boolean refreshing;
    /**
     * -1 means no gesture is being tracked, and the MOVE and UP branches do nothing while it is
     * negative.
     */
    private float downY = -1;
    private final int pullDistance;

    public FennelinPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 60 dp converted to pixels, so at density 2.0 a drag must go past 120 px.
        pullDistance = (int) (60 * getResources().getDisplayMetrics().density);

        header = new TextView(context);
        header.setGravity(android.view.Gravity.CENTER);
        // The padding is a quarter of pullDistance, 30 px above and below at density 2.0.
        header.setPadding(0, pullDistance / 4, 0, pullDistance / 4);
        header.setVisibility(GONE);
        addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        listView = new ListView(context);
        listView.setId(android.R.id.list);
        // Height 0 with weight 1 lets the list fill whatever space the header leaves.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        stateView = new StateView(context);
        // Because this is a footer, listView.getCount() includes it. An empty adapter still gives
        // a count of 1, and atBottom treats the footer as the last row.
        listView.addFooterView(stateView, null, false);
        // This view is the list's only scroll listener; outside listeners get their events through
        // the forwarding below.
        listView.setOnScrollListener(this);
    }

    public ListView getRefreshableView() {
        return listView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Replaces any listener set earlier: pull-down maps to loadFirstPage and pull-up to
     * loadNextPage.
     */
    public void setOnLoadListener(final OnLoadListener listener) {
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                listener.loadFirstPage();
            }

            @Override
            public void onPullUpToRefresh() {
                listener.loadNextPage();
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * 是否还有下一页；没有时不再上拉加载
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * 是否允许下拉刷新；onRefreshComplete 后恢复
     */
    public void setPullEnable(boolean enable) {
        pullEnable = enable;
    }

    /**
     * 正在加载时不再触发新的下拉或上拉
     */
    public void setLoading(boolean loading) {
        refreshing = loading;
    }

    /**
     * Besides setLoading, this is the only place that clears refreshing. Until one of them runs,
     * the header stays visible and every new load is blocked.
     */
    public void onRefreshComplete() {
        refreshing = false;
        pullEnable = true;
        header.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // MOVE only shows the hint; the load itself waits for ACTION_UP.
                if (downY >= 0 && canPullDown() && ev.getY() - downY > pullDistance) {
                    header.setText(R.string.release_to_refresh);
                    header.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0) {
                    // For example, down at 100 and up at 250 with pullDistance 120 gives dy 150,
                    // which is a pull-down if the list is at its top.
                    float dy = ev.getY() - downY;
                    if (dy > pullDistance && canPullDown()) {
                        pullDown();
                    } else if (-dy > pullDistance && atBottom()) {
                        pullUp();
                    } else if (!refreshing) {
                        header.setVisibility(GONE);
                    }
                }
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
        }
        // The event always goes on to super, so the list still scrolls and receives clicks during
        // a pull.
        return super.dispatchTouchEvent(ev);
    }

    private boolean canPullDown() {
        if (!pullEnable || refreshing) {
            return false;
        }
        View first = listView.getChildAt(0);
        // At the top means position 0 is first and its top is not above the padding; a list with
        // no child rows also counts.
        return listView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= listView.getPaddingTop());
    }

    private boolean atBottom() {
        // True once the last row, normally the footer, is at least partly visible; a count of 0
        // never counts as the bottom.
        return listView.getCount() > 0 && listView.getLastVisiblePosition() >= listView.getCount() - 1;
    }

    private void pullDown() {
        // refreshing is set before calling out, so touches made during the load cannot start
        // another one.
        refreshing = true;
        header.setText(R.string.refreshing);
        header.setVisibility(VISIBLE);
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh();
        }
    }

    private void pullUp() {
        // Both the drag and the scroll-idle path end here; these checks stop a second or a
        // needless next-page load.
        if (refreshing || !hasMore || refreshListener == null) {
            return;
        }
        refreshing = true;
        // State 2 shows the spinner and the loading text until a caller sets another state.
        stateView.setState(2);
        refreshListener.onPullUpToRefresh();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动停在列表底部时自动加载下一页
        if (scrollState == SCROLL_STATE_IDLE && atBottom()) {
            pullUp();
        }
        // The list's own handling runs first, and the event is then passed on unchanged.
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 列表底部的加载状态
     */
    public static class StateView extends LinearLayout {
        private int state;
        private View progress;
        private TextView text;

        public StateView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.comments_loading_footer, this);
            progress = findViewById(R.id.pulldown_footer_loading);
            text = (TextView) findViewById(R.id.pulldown_footer_text);
            setState(0);
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
            // The progress view shows only in state 2, and the text hides only in state 0.
            progress.setVisibility(state == 2 ? VISIBLE : GONE);
            text.setVisibility(state == 0 ? GONE : VISIBLE);
            // A state without a case here, such as 1 or 5, keeps the previous text but still shows
            // it.
            switch (state) {
                case 2:
                    text.setText(R.string.comments_loading);
                    break;
                case 3:
                    text.setText("加载失败");
                    break;
                case 4:
                    text.setText(R.string.comments_last_txt);
                    break;
                case 6:
                    text.setText("暂无内容");
                    break;
            }
        }
    }
}
