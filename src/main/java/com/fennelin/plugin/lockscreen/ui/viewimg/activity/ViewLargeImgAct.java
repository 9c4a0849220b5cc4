/*
 * Shows a list of topic images full screen in a swipeable pager, opening at a chosen index, with
 * an indicator bound to the same adapter and pager. launch packs the list and index into the
 * intent that onCreate reads back. A tap on an image closes the screen, while a long press or the
 * menu key opens an options dialog, but only once the current page's large image file exists in
 * the loader's cache. The row picked in that dialog then shares or saves that cached file.
 */
package com.fennelin.plugin.lockscreen.ui.viewimg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.BaseActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.fennelin.ls.common.module.bean.social.TopicResponse.TopicImg;
import com.fennelin.ls.library.util.ShareUtil;
import com.fennelin.ps.lockscreen.util.StorageUtil;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.plugin.lockscreen.image.ImageLoader;
import com.fennelin.plugin.lockscreen.ui.viewimg.adapter.ImagePagerAdapter;
import com.fennelin.plugin.lockscreen.ui.viewimg.dialog.OptionsDialog;
import com.fennelin.plugin.lockscreen.widget.ViewPaperIndicator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class ViewLargeImgAct extends BaseActivity implements OnClickListener, OnLongClickListener, OnItemClickListener {

    private ViewPager pager;
    private ImagePagerAdapter adapter;
    private File currentFile;

    /**
     * The list travels as a Serializable extra under "IMGS" and the start index under "POS", so
     * every element must be serializable.
     */
    public static void launch(ArrayList<TopicImg> images, Context context, int selectedPosition) {
        Intent intent = new Intent(context, ViewLargeImgAct.class);
        intent.putExtra("POS", selectedPosition);
        intent.putExtra("IMGS", images);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_img_act);
        ArrayList<TopicImg> images = (ArrayList<TopicImg>) getIntent().getSerializableExtra("IMGS");
        // A missing "POS" extra falls back to page 0.
        int position = getIntent().getIntExtra("POS", 0);
        pager = (ViewPager) findViewById(R.id.imgViewPaper);
        // The activity is passed as both the long-click and the click listener, so every page's
        // large image reports its taps back to this class.
        adapter = new ImagePagerAdapter(images, this, this, this);
        pager.setAdapter(adapter);
        ViewPaperIndicator indicator = (ViewPaperIndicator) findViewById(R.id.guide_rgroup);
        indicator.bindAdapter(adapter);
        indicator.bindViewPager(pager);
        pager.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public boolean onLongClick(View v) {
        showOptionsDialog();
        // Returning true consumes the long press, so the tap handler that calls finish does not
        // also run.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the same dialog as a long press; every other key keeps its default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showOptionsDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Resolves the cached file for the current page's lUrl; if it is not on disk yet, nothing
     * opens. The file is stored in currentFile because onItemClick runs later, from the dialog,
     * and must act on the image that was showing when the dialog opened.
     */
    private void showOptionsDialog() {
        int position = pager.getCurrentItem();
        File file = ImageLoader.getCachedFile(adapter.getImages().get(position).lUrl, getApplicationContext());
        if (file.exists()) {
            currentFile = file;
            new OptionsDialog(this, this, R.array.large_img_options).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order of the large_img_options array: row 0 shares the file and row
        // 1 saves it, each also logging an analytics event. Any other row does nothing.
        switch (position) {
        case 0:
            ShareUtil.share(this, StorageUtil.getShareContent(this, currentFile.getAbsolutePath()));
            MobclickAgent.onEvent(this, "shareImgLargeAct");
            break;
        case 1:
            ShareUtil.saveImage(this, currentFile);
            MobclickAgent.onEvent(this, "saveImgLargeAct");
            break;
        }
    }
}
