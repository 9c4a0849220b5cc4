/*
 * Lock screen module holding a ViewPager over a list of images, which ImgLoadTask loads on a
 * separate thread and returns through the DataCallback methods. A load is reversed so its last
 * entry shows first; addImage prepends, and replaceImage drops or swaps one image by id. An empty
 * load posts message 2 and a failed one message 3; showEmpty and showLoadFailed put in one default
 * image flagged by defaultShown. Outside gallery mode touch is swallowed; inside it, a tap posts
 * message 6 and a page change posts message 24.
 */
package com.fennelin.plugin.lockscreen.ui.lockscreen.bar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.ls.common.error.LoadError;
import com.fennelin.ls.common.module.DataCallback;
import com.fennelin.ls.common.module.bean.common.image.ImgResponse;
import com.fennelin.ls.common.module.common.image.ImgLoadTask;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.plugin.lockscreen.ui.lockscreen.adapter.ImagePagerAdapter;
import com.fennelin.util.event.Message2;
import com.fennelin.util.event.MessageBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 锁屏图片轮播：图片库里的锁屏图片，最新的在最前。画廊模式下才能左右滑动，点击显示图片摘要
 */
public class ImageFlow extends BaseBar implements DataCallback, View.OnTouchListener {
    private ViewPager viewPager;
    private ImagePagerAdapter adapter;
    /**
     * This list is shared with the adapter; any change needs notifyDataSetChanged before it shows.
     */
    private final List<ImgResponse.OneImg> images = new ArrayList<ImgResponse.OneImg>();
    /** 图片库为空或读取失败时只显示默认壁纸 */
    private boolean defaultShown;
    private boolean gallery;
    /**
     * X position of the last ACTION_DOWN, compared during moves to detect a leftward swipe.
     */
    private float downX;
    private GestureDetector gestureDetector;

    public ImageFlow(Activity activity, Bundle savedInstanceState) {
        super(activity, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.plugin_imgflow;
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.imgflow);
        adapter = new ImagePagerAdapter(images, activity);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 在画廊里滑过一张，引导进入下一步
                if (gallery) {
                    post(24, null);
                }
            }
        });
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The default image and an empty list have nothing to summarize, so the tap is
                // consumed without a message.
                if (!defaultShown && !images.isEmpty()) {
                    post(6, images.get(viewPager.getCurrentItem()));
                }
                return true;
            }
        });
        viewPager.setOnTouchListener(this);
        // The views are set up with an empty list first; the images arrive later through
        // onLoadSuccess.
        new Thread(new ImgLoadTask(this, 0)).start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!gallery) {
            // Consuming every event means that, outside gallery mode, the pager neither swipes nor
            // reports taps.
            return true;
        }
        // 锁屏本身在外层 ViewPager 里：滑到最后一张再往左滑才交给外层
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            // On touch down the parents are told not to intercept, so this pager owns the gesture
            // by default.
            v.getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE
                && viewPager.getCurrentItem() == adapter.getCount() - 1 && event.getX() < downX) {
            // With 5 images, only on page 4 with the finger moving left of downX may the outer
            // pager take the swipe.
            v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        gestureDetector.onTouchEvent(event);
        // Returning false lets the ViewPager handle the event itself after the detector has seen
        // it.
        return false;
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadSuccess(Object data) {
        List<ImgResponse.OneImg> imgs = ((ImgResponse) data).imgs;
        // An empty result leaves the current list as it is and only reports message 2.
        if (imgs.isEmpty()) {
            post(2, null);
            return;
        }
        images.clear();
        images.addAll(imgs);
        // Loaded A, B, C are shown as C, B, A.
        Collections.reverse(images);
        defaultShown = false;
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
    }

    @Override
    public void onLoadError(LoadError error) {
        post(3, null);
    }

    @Override
    public void onLoadEnd() {
    }

    /**
     * 新设的锁屏图片放在最前并显示
     */
    public void addImage(ImgResponse.OneImg img) {
        // The default image is only a placeholder, so it is dropped before the first real image
        // goes in.
        if (defaultShown) {
            images.clear();
            defaultShown = false;
        }
        images.add(0, img);
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
    }

    /**
     * 图片被删除或取消锁屏后从轮播里换下；仍是锁屏图片时原位更新
     */
    public void replaceImage(ImgResponse.OneImg img) {
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getId() == img.getId()) {
                images.remove(i);
                // The image keeps its slot only while it is still a lock image with an existing
                // file; otherwise it just leaves the list.
                if (img.isLockImg() && new File(img.getSubField().file).exists()) {
                    images.add(i, img);
                }
                break;
            }
        }
        // A list that is empty, whether just emptied or empty before, reports message 2.
        if (images.isEmpty()) {
            post(2, null);
        }
        adapter.notifyDataSetChanged();
    }

    public void showEmpty() {
        showDefaultImage();
    }

    public void showLoadFailed() {
        showDefaultImage();
    }

    public void showUpdateFailed() {
        Toast.makeText(activity, "Image update failed", Toast.LENGTH_SHORT).show();
    }

    public void showUpdating() {
        Toast.makeText(activity, "Updating images", Toast.LENGTH_SHORT).show();
    }

    public void resetFlow() {
        viewPager.setCurrentItem(0, false);
    }

    public void enterGallery() {
        gallery = true;
    }

    public void exitGallery() {
        gallery = false;
    }

    private void showDefaultImage() {
        images.clear();
        ImgResponse.OneImg img = new ImgResponse.OneImg();
        // The raw resource name comes from the DEF_IMG_PROPERTIES config value; getIdentifier
        // yields 0 when no such resource exists.
        img.resId = activity.getResources().getIdentifier(AppConfig.getString("DEF_IMG_PROPERTIES"),
                "raw", activity.getPackageName());
        images.add(img);
        // Flagging the placeholder makes taps ignore it and makes addImage replace it.
        defaultShown = true;
        adapter.notifyDataSetChanged();
    }

    private void post(int code, Object data) {
        MessageBus.getInstance().post(new Message2(code, data));
    }
}
