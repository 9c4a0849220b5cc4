/*
 * Displays one guide image and, on the last page only, a button that ends the guide. newInstance
 * packs the image resource and that flag into the arguments, which initViews reads back.
 */
package com.fennelin.ps.lockscreen.act;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.fennelin.plugin.lockscreen.base.PluginBaseFragment;
import com.fennelin.ps.lockscreen.act.settings.ShowFlags;
import com.fennelin.plugin.lockscreen.R;

/**
 * 引导单页面
 */
public class GuideFragment extends PluginBaseFragment implements View.OnClickListener {

    public static Fragment newInstance(int resId, boolean showExper,
            Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showExper", showExper);
        bundle.putInt("imgId", resId);
        GuideFragment fragment = new GuideFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.guide_lib_one_page;
    }

    @Override
    protected void initViews() {
        View experView = findView(R.id.exper);
        ImageView imgView = (ImageView) findView(R.id.img);
        boolean showExper = getArguments().getBoolean("showExper",
                false);
        // A missing image id falls back to 0.
        int imgId = getArguments().getInt("imgId", 0);
        if (showExper) {
            experView.setOnClickListener(this);
        } else {
            experView.setVisibility(View.GONE);
        }
        imgView.setImageResource(imgId);
    }

    @Override
    public void onClick(View view) {
        // The flag is cleared before finishing so that finishGuide launches the main activity
        // action instead of just closing. The host must be a GuideActivity for the cast.
        if (view.getId() == R.id.exper) {
            GuideActivity activity = (GuideActivity) getActivity();
            ShowFlags.setShown(false);
            activity.finishGuide();
        }
    }
}
