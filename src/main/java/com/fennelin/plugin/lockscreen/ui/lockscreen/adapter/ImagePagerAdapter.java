/*
 * Pager adapter that gives each ImgResponse.OneImg a page with one image view. Images bundled with
 * the app (isApkImg) are decoded from raw resources; the others load from their local file through
 * Universal Image Loader. getItemPosition always returns POSITION_NONE, so each
 * notifyDataSetChanged makes the pager drop and rebuild its pages instead of keeping the ones it
 * has.
 */
package com.fennelin.plugin.lockscreen.ui.lockscreen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.fennelin.ls.common.module.bean.common.image.ImgResponse;
import com.fennelin.plugin.lockscreen.R;

import java.io.InputStream;
import java.util.List;

/**
 * 图片适配器
 *
 */
public class ImagePagerAdapter extends PagerAdapter {

    List<ImgResponse.OneImg> images;
    private Context context;
    protected LayoutInflater inflater;
    /**
     * Shared by every instance: RGB_565 decoding, in-memory caching, and the default icon for an
     * empty or failed URI.
     */
    private static DisplayImageOptions displayOptions;

    static {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.plugin_default_user_icon).showImageOnFail(R.drawable.plugin_default_user_icon)
                .cacheInMemory(true).decodingOptions(options)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public ImagePagerAdapter(List<ImgResponse.OneImg> images, Context context) {
        this.images = images;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // decodeOptions is static, so each constructor call replaces the options that all
        // instances share with an identical new set.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
    }

    public List<ImgResponse.OneImg> getImages() {
        return images;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's key is the view that instantiateItem inflated and returned.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // The list is read live, so a position must be within it, and changes to it need
        // notifyDataSetChanged before the pager sees them.
        ImgResponse.OneImg data = images.get(position);
        // Inflated without a parent; the addView call below attaches it to the pager.
        View view = inflater.inflate(R.layout.plugin_imgflow_item, null);
        ImageView imgView = (ImageView) view.findViewById(R.id.item_img);
        if (data.isApkImg()) {
            setResourceImage(imgView, data.resId);
        } else {
            // Wraps the local path in the file scheme so the loader reads it from disk.
            ImageLoader.getInstance().displayImage(com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.wrap(data.getSubField().file), imgView, displayOptions);
        }
        ((ViewPager) container).addView(view);
        return view;
    }

    private static BitmapFactory.Options decodeOptions;

    public void setResourceImage(ImageView imageView, int id) {
        // Decodes on the calling thread, then closes the stream quietly so a close error is not
        // thrown.
        InputStream in = context.getResources().openRawResource(id);
        imageView.setImageBitmap(BitmapFactory.decodeStream(in, null, decodeOptions));
        IoUtils.closeSilently(in);
    }

}
