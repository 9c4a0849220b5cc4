/*
 * Main lock-screen activity: a pager whose first page is the lock screen and whose second is the
 * topic list. TabPagerAdapter both feeds the pager and listens to it, keeping a
 * position-to-fragment map of live pages so a page can be reached after it is created. The first
 * page change posts two bus messages and records a preference so this happens only once. Switching
 * to the second page asks the topic list to refresh. New intents and back presses return the pager
 * to the first page.
 */
package com.fennelin.ps.lockscreen.act;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.library.ui.activity.MainActivity;
import com.fennelin.plugin.lockscreen.util.PrefsUtil;
import com.fennelin.plugin.lockscreen.ui.lockscreen.LockScreenFragment;
import com.fennelin.ps.lockscreen.bean.TabInfo;
import com.fennelin.ps.lockscreen.frament.topic.TopicListFragment;
import com.fennelin.ps.lockscreen.util.ContextInitializer;
import com.fennelin.util.log.Logger;
import com.fennelin.util.event.Message2;
import com.fennelin.util.event.MessageBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LockScreenAct extends MainActivity {
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.act_lockscreen;
    }

    @Override
    public void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPaper);

        // The adapter constructor attaches itself to the pager as both adapter and listener, so no
        // setAdapter call follows here. Each tab added afterwards triggers notifyDataSetChanged.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this,
                viewPager);

        pagerAdapter.addTab(LockScreenFragment.class);
        pagerAdapter.addTab(TopicListFragment.class);

        ContextInitializer.initialize(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every new intent brings the activity back to the lock-screen page.
        viewPager.setCurrentItem(0);
        Logger.log(this.getClass().getSimpleName() + " onNewIntent");
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called. Back on the first page does nothing, and on any
        // other page it only returns to page 0.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        }
    }

    class TabPagerAdapter extends FragmentStatePagerAdapter implements
            ViewPager.OnPageChangeListener {
        private final Context context;
        private final ViewPager viewPager;
        private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
        /**
         * Filled in instantiateItem and emptied in destroyItem, so it holds only the fragments the
         * pager currently keeps.
         */
        private Map<Integer, Fragment> fragmentCache = new HashMap<Integer, Fragment>();

        public TabPagerAdapter(FragmentManager fragmentManager,
                Context context, ViewPager viewPager) {
            super(fragmentManager);

            this.context = context;
            this.viewPager = viewPager;

            this.viewPager.setAdapter(this);
            this.viewPager.setOnPageChangeListener(this);
        }

        public void addTab(Class<?> clss) {
            TabInfo info = new TabInfo(clss);
            tabs.add(info);
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Caching the result of instantiateItem rather than of getItem covers fragments the
            // superclass already holds, not only newly created ones.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                fragmentCache.put(position, (Fragment) obj);
            }
            return obj;
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = tabs.get(position);
            // Each call builds a new fragment from the tab's class name and stored args.
            return Fragment.instantiate(context, info.clss.getName(),
                    info.args);

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragmentCache.remove(position);
        }

        public Fragment getCachedFragment(int position) {
            return fragmentCache.get(position);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Runs only while the preference is unset: messages 23 and 25 are posted and the
            // preference is set, so later page changes skip this block.
            if (!PrefsUtil.getBoolean("FIRST_GUIDE_SWIPE")) {
                MessageBus.getInstance().post(
                        new Message2(23, null));
                MessageBus.getInstance().post(
                        new Message2(25, null));
            	PrefsUtil.putBoolean("FIRST_GUIDE_SWIPE", true);
            }

            // Position 1 is the topic list. It is refreshed only if its fragment is in the cache;
            // a page not yet instantiated gets no refresh call.
            if (position == 1) {
                Fragment fragment = this.getCachedFragment(position);
                if (fragment != null && fragment instanceof TopicListFragment) {
                    TopicListFragment topicListFragment = (TopicListFragment) fragment;
                    topicListFragment.refreshData();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
