/*
 * Builds the pages of the large-image pager, each holding a thumbnail, a zoomable large image and
 * a progress bar. The thumbnail loads sUrl through the app's displayer, while the large image
 * loads lUrl through Universal Image Loader. That load's listener hides the thumbnail and spinner
 * when the large image arrives. Built large views are kept by position, so selecting a page resets
 * its zoom, and each entry is dropped when the pager destroys that page.
 */
package com.fennelin.plugin.lockscreen.ui.viewimg.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import com.fennelin.ls.common.module.bean.social.TopicResponse.TopicImg;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.plugin.lockscreen.image.DefaultImageDisplayer;
import com.fennelin.plugin.lockscreen.image.ImageLoader;
import com.fennelin.plugin.lockscreen.ui.viewimg.listener.ProgressImageLoadListener;
import com.fennelin.plugin.lockscreen.ui.viewimg.listener.ScaleTypeImageLoadListener;
import com.polites.android.GestureImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：主题大图浏览
 */
public class ImagePagerAdapter extends PagerAdapter implements OnPageChangeListener {

    /**
     * Kept by reference; getImages returns this same list, and the activity indexes it by pager
     * position.
     */
    List<TopicImg> images;
    protected LayoutInflater inflater;
    private OnLongClickListener longClickListener;
    private OnClickListener clickListener;
    /**
     * Holds only the pages the pager currently has instantiated, keyed by position, so
     * onPageSelected can reach a page's zoomable view.
     */
    private Map<Integer, GestureImageView> cachedViews = new HashMap<Integer, GestureImageView>();

    public ImagePagerAdapter(List<TopicImg> images, Context context, OnLongClickListener longClickListener,
            OnClickListener clickListener) {
        this.images = images;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    public List<TopicImg> getImages() {
        return images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root view itself as the page key, so comparing
        // identity is enough.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        // Keeps the map in step with the pager, so a destroyed page's view is neither reset nor
        // held.
        cachedViews.remove(position);
    }

    public View inflateItem(final View container, int position) {
        TopicImg image = images.get(position);
        // Inflated without a parent; the view is added to the pager container below instead.
        View convertView = inflater.inflate(R.layout.view_img_item, null);
        ImageView smallImg = (ImageView) convertView.findViewById(R.id.smallImg);
        GestureImageView largeImg = (GestureImageView) convertView.findViewById(R.id.ges_img);
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

        largeImg.setOnClickListener(clickListener);
        largeImg.setOnLongClickListener(longClickListener);

        // The listener shows the thumbnail center-inside while it loads and center-cropped once it
        // arrives.
        ImageLoader.getDisplayer().display(image.sUrl, smallImg, new ScaleTypeImageLoadListener(ScaleType.CENTER_CROP));
        // The thumbnail and spinner are handed to the listener, so it can hide both on success or
        // put a failure image into the thumbnail on failure.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(image.lUrl, largeImg, DefaultImageDisplayer.fallbackOptions,
                new ProgressImageLoadListener(smallImg, progressBar));
        cachedViews.put(position, largeImg);
        ((ViewPager) container).addView(convertView);
        return convertView;
    }

    @Override
    public Object instantiateItem(View view, int position) {
        // Delegates to inflateItem, which both adds the page to the pager and returns it as the
        // key.
        return inflateItem(view, position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The position may have no entry yet, so the null check is needed before resetting zoom.
        GestureImageView view = cachedViews.get(position);
        if (view != null) {
            view.reset();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
