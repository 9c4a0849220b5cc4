/*
 * Shows one dot for each page of the adapter and marks the current page's dot as selected. It also
 * passes every page event on to the adapter when the adapter itself implements
 * OnPageChangeListener. Call bindAdapter first: it builds the dots and selects page 0.
 * bindViewPager then makes this view the pager's listener, so each swipe both moves the dot
 * selection and reaches the adapter. Until bindAdapter runs, adapter is null, and the three
 * callbacks forward nothing.
 */
package com.fennelin.plugin.lockscreen.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennelin.plugin.lockscreen.R;

/**
 * 页面指示点：每页一个点，当前页的点选中。翻页事件也转给实现了 OnPageChangeListener 的 adapter
 */
public class ViewPaperIndicator extends LinearLayout implements OnPageChangeListener {

    private PagerAdapter adapter;

    public ViewPaperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        // 只有一页时不显示
        int count = adapter.getCount();
        // Because count > 1 sits in the loop test, a one-page or empty adapter gets no dots at all
        // and the indicator stays empty.
        for (int i = 0; count > 1 && i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.guide_lib_btn_guide_dot);
            dot.setPadding(6, 0, 6, 0);
            addView(dot);
        }
        // This goes through the forwarding path too, so a listening adapter is told that page 0 is
        // selected as soon as it is bound.
        onPageSelected(0);
    }

    public void bindViewPager(ViewPager pager) {
        pager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        // With no dots the loop does nothing, and a position past the last dot leaves every dot
        // unselected.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (adapter instanceof OnPageChangeListener) {
            ((OnPageChangeListener) adapter).onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (adapter instanceof OnPageChangeListener) {
            ((OnPageChangeListener) adapter).onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (adapter instanceof OnPageChangeListener) {
            ((OnPageChangeListener) adapter).onPageScrollStateChanged(state);
        }
    }
}
