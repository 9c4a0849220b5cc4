/*
 * Shows a one-screen guide with two buttons and closes itself through onBackAction. The left
 * button and the back key mark the guide as skipped, which makes onBackAction post message code 21
 * before finishing. The right button opens LockHomeKeyAct with a GUIDE_KEY extra and finishes
 * without posting.
 */
package com.fennelin.plugin.lockscreen.ui.lockscreen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.plugin.lockscreen.base.PluginBaseActivity;
import com.fennelin.plugin.lockscreen.ui.setting.activity.LockHomeKeyAct;
import com.fennelin.plugin.lockscreen.widget.TitleBarView;
import com.fennelin.util.event.Message2;
import com.fennelin.util.event.MessageBus;

public final class GuidePageAct extends PluginBaseActivity implements View.OnClickListener {
    private ImageView guideImage;
    /**
     * Set by each exit path just before onBackAction reads it.
     */
    private boolean skipped;

    @Override
    public int getLayoutId() {
    	return R.layout.plugin_guide_page;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        // The back arrow is hidden, so the guide is left only through the two buttons or the back
        // key.
        titleBar.getBackButton().setVisibility(View.GONE);
        titleBar.setTitle(AppConfig.getString("APPNAME"));

        guideImage = (ImageView) findViewById(R.id.guide_img);
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showGuideImage();
    }

    private void showGuideImage() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes at half width and height, a quarter of the pixels; e.g. a 1080×1920 drawable
        // becomes 540×960.
        opts.inSampleSize = 2;
        opts.inDither = true;
        Bitmap guideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.phone, opts);
        guideImage.setImageBitmap(guideBitmap);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        if (id == R.id.btn_left) {
            skipped = true;
        } else if (id == R.id.btn_right) {
            skipped = false;
            intent.setClass(this, LockHomeKeyAct.class);
            intent.putExtra("GUIDE_KEY", "GUIDE_KEY");
            startActivity(intent);
        }

        // Both buttons end here, the right one after LockHomeKeyAct has been started.
        onBackAction();
    }

    @Override
    public void onBackPressed() {
        skipped = true;
        onBackAction();
    }

    @Override
    public void onBackAction() {
        if (skipped) {
            MessageBus.getInstance().post(new Message2(21, null));
        }
        finish();
        // Replaces the default closing animation with one that slides the guide out to the left.
        overridePendingTransition(R.anim.plugin_anim_none, R.anim.plugin_anim_left_out);
    }

}
