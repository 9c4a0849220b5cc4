/*
 * Module that shows a summary panel for one image. show reads only the file's bounds and
 * modification time, fills the text and slides the panel in; hide removes it. Menu items appear
 * according to config bits, and clicks save, share or delete the current image. Clicking the panel
 * posts message 7; deleting posts message 39 with the image, then message 7.
 */
package com.fennelin.plugin.lockscreen.ui.lockscreen.bar;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.ls.common.module.bean.common.image.ImgResponse;
import com.fennelin.ls.common.module.common.image.ImageManager;
import com.fennelin.ls.library.util.ShareUtil;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.ps.lockscreen.util.StorageUtil;
import com.fennelin.util.event.Message2;
import com.fennelin.util.event.MessageBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片摘要：拍摄时间和尺寸，底部菜单由 LOCK_SCREEN_SUMMARY_MENU_TYPE 选择。点击摘要以外的地方关闭
 */
public class SummaryBar extends BaseBar implements View.OnClickListener {
    /** 菜单项，LOCK_SCREEN_SUMMARY_MENU_TYPE 的第 i 位打开第 i 项 */
    private static final int[] MENU_IDS = new int[] { R.id.summarybar_bottombar_save,
            R.id.summarybar_bottombar_share, R.id.summarybar_bottombar_share2,
            R.id.summarybar_bottombar_delete };
    private View container;
    private TextView contentText;
    /**
     * Set by show; the menu actions read it, so they rely on show having run first.
     */
    private ImgResponse.OneImg img;

    public SummaryBar(Activity activity, Bundle savedInstanceState) {
        super(activity, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.plugin_img_summary;
    }

    @Override
    protected void initViews() {
        container = findViewById(R.id.summarybar_container);
        container.setOnClickListener(this);
        contentText = (TextView) findViewById(R.id.summarybar_content);
        // The default 3 is binary 0011: save and the first share are visible, while the second
        // share and delete are gone.
        int menuType = AppConfig.getInt("LOCK_SCREEN_SUMMARY_MENU_TYPE", 3);
        for (int i = 0; i < MENU_IDS.length; i++) {
            View item = findViewById(MENU_IDS[i]);
            item.setOnClickListener(this);
            // Bit i of menuType controls MENU_IDS[i]; for example, 5 (binary 0101) shows save and
            // the second share.
            item.setVisibility((menuType & (1 << i)) != 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void show(ImgResponse.OneImg img) {
        this.img = img;
        File file = new File(img.getSubField().file);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without loading any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(new Date(file.lastModified()));
        contentText.setText(date + "  " + options.outWidth + "×" + options.outHeight);
        container.setVisibility(View.VISIBLE);
        container.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.plugin_anim_bottom_in));
    }

    public void hide() {
        // Stops any running slide-in before hiding the panel.
        container.clearAnimation();
        container.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.summarybar_container) {
            MessageBus.getInstance().post(new Message2(7, null));
        } else if (id == R.id.summarybar_bottombar_save) {
            ShareUtil.saveImage(activity, new File(img.getSubField().file));
        } else if (id == R.id.summarybar_bottombar_share || id == R.id.summarybar_bottombar_share2) {
            ShareUtil.share(activity, StorageUtil.getShareContent(activity, img.getSubField().file));
        } else if (id == R.id.summarybar_bottombar_delete) {
            // 和图片管理里删除一样：删库、删文件，再让轮播换下这张
            ImageManager.getInstance().getImageDb().delete(img.getId());
            // Once the row and the file are gone, message 39 carries the image so listeners can
            // drop it by id, and message 7 closes the panel.
            img.deleteFile();
            MessageBus.getInstance().post(new Message2(39, img));
            MessageBus.getInstance().post(new Message2(7, null));
        }
    }
}
