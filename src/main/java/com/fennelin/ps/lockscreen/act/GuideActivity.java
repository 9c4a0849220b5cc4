/*
 * Shows a swipeable guide of full-screen images, with a row of dots marking the current page. The
 * guide is shown when the ShowFlags flag is set or when the intent says it was opened from a page.
 * Otherwise the activity forwards to the main activity action and closes. GuidePagerAdapter builds
 * one GuideFragment per image and, as the page listener, moves the highlighted dot through
 * selectPage. finishGuide ends the guide, choosing between a plain finish and launching the main
 * activity based on fromPage and the flag.
 */
package com.fennelin.ps.lockscreen.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.BaseActivity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.ls.common.module.common.image.ImageManager;
import com.fennelin.ps.lockscreen.act.settings.ShowFlags;
import com.fennelin.plugin.lockscreen.R;

/**
 * 新手引导页面
 */
public class GuideActivity extends BaseActivity {
    /**
     * Page images in order. The array length sets both the page count and how many nav dots stay
     * visible.
     */
    private static final int[] guideImages = new int[] {
            R.drawable.guide_lib_guide1, R.drawable.guide_lib_guide2,
            R.drawable.guide_lib_guide3 };
    private ViewPager viewPager;
    private ViewGroup navBar;
    private GuidePagerAdapter pagerAdapter;
    private boolean fromPage;
    /**
     * Ensures the image preload runs on the first resume only.
     */
    private boolean imageLoaded;
    /**
     * Index of the highlighted dot, or -1 before the first selectPage call so that nothing is
     * deselected.
     */
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.guide_lib_guide_act);
        fromPage = getIntent().getBooleanExtra("fromPage", false);
        if (ShowFlags.isShown() || fromPage) {
            initViews();
        } else {
            startActivity(new Intent(AppConfig.getMainActivityAction()));
            finish();
        }
    }

    private void initViews() {
        navBar = (ViewGroup) findViewById(R.id.navBar);
        // 隐藏多余的导航点
        if (navBar.getChildCount() > guideImages.length) {
            // For example, a bar with five dots hides indices 3 and 4, leaving one dot per image.
            for (int i = guideImages.length; i < navBar.getChildCount(); i++) {
                navBar.getChildAt(i).setVisibility(View.GONE);
            }
        }

        viewPager = (ViewPager) findViewById(R.id.viewPaper);
        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pagerAdapter);
        // The adapter also listens for page changes so the dots follow swipes, while the first dot
        // is marked here directly.
        selectPage(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!imageLoaded) {
            imageLoaded = true;
            ImageManager.getInstance().preload();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity first. finishGuide then may also start
        // the main activity when the flag is cleared.
        super.onBackPressed();
        finishGuide();
    }

    /**
     * Drops the adapter and pager references, then closes. When opened from a page, it finishes
     * with a fade. Otherwise, if the ShowFlags flag is cleared (as GuideFragment does before
     * calling this), it starts the main activity action before finishing. If the flag is still
     * set, it only finishes.
     */
    public void finishGuide() {
        pagerAdapter = null;
        viewPager = null;
        if (fromPage) {
            finish();
            this.overridePendingTransition(R.anim.plugin_anim_none,
                    R.anim.plugin_fade_in);
            return;
        }
        if (!ShowFlags.isShown()) {
            startActivity(new Intent(AppConfig.getMainActivityAction()));
            finish();
            this.overridePendingTransition(R.anim.plugin_anim_none,
                    R.anim.plugin_fade_in);
        } else {
            finish();
        }
    }

    /**
     * Clears the previous dot unless selectedIndex is -1, then selects the dot at index. The
     * children of navBar must be ImageViews for these casts to succeed.
     */
    private void selectPage(int index) {
        if (selectedIndex != -1) {
            ImageView oldSelected = (ImageView) navBar
                    .getChildAt(selectedIndex);
            oldSelected.setSelected(false);
        }
        ImageView selected = (ImageView) navBar.getChildAt(index);
        selected.setSelected(true);
        selectedIndex = index;
    }

    class GuidePagerAdapter extends FragmentStatePagerAdapter implements
            ViewPager.OnPageChangeListener {
        private final Context context;

        public GuidePagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            // Only the last page gets showExper true (for example position 2 of 3), so only that
            // page shows the button that ends the guide.
            return GuideFragment.newInstance(guideImages[position],
                    position == guideImages.length - 1, context);
        }

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selectPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
