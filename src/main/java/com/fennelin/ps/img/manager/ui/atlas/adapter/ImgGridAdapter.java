/*
 * Fills a three-column image grid in which each cell is sized from the screen width and loads its
 * picture by file path through the shared image loader. Each cell carries a lock toggle and a
 * delete button that share one click listener and identify their item by a position tag. Edit mode
 * swaps which of the two buttons is visible and disables item clicks, and switching modes redraws
 * the grid.
 */
package com.fennelin.ps.img.manager.ui.atlas.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fennelin.ls.common.AppConfig;
import com.fennelin.ls.common.module.bean.common.image.ImgResponse;
import com.fennelin.plugin.lockscreen.image.ImageLoader;
import com.fennelin.ps.img.manager.R;

import java.util.List;

/**
 * 图片网格适配器
 */
public final class ImgGridAdapter extends BaseAdapter implements ImageLoadingListener {
  private Activity activity;
  // 图片列表
  private List<ImgResponse.OneImg> imgs;

  private boolean editMode = false;

  private View.OnClickListener clickListener;

  private int itemSize;

  public ImgGridAdapter(Activity activity, List<ImgResponse.OneImg> imgs, View.OnClickListener clickListener) {
    this.activity = activity;
    // Stores the caller's list itself, not a copy, so the caller's later changes show on the next
    // redraw.
    this.imgs = imgs;
    this.clickListener = clickListener;

    int itemSpacing = activity.getResources().getDimensionPixelSize(R.dimen.lock_img_manager_item_spacing);
    // Three cells with four gaps fill the screen width. For example, width 1080 and spacing 12
    // give (1080 - 48) / 3 = 344 pixels per cell.
    itemSize = (AppConfig.getInt("SCREEN_WIDTH", 0) - itemSpacing * 4) / 3;
  }

  @Override
  public int getCount() {
    return imgs.size();
  }

  @Override
  public Object getItem(int position) {
    return imgs.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if(convertView == null) {
      convertView = LayoutInflater.from(activity).inflate(R.layout.ls_atlas_img_item, parent, false);
      ViewGroup.LayoutParams params = convertView.getLayoutParams();
      params.width = itemSize;
      // Height is 1.6 times the width, truncated, so 344 gives 550. The size is set only on newly
      // inflated cells, and recycled cells keep it.
      params.height = (int) (itemSize * 1.6f);
      convertView.setLayoutParams(params);
    }

    ImgResponse.OneImg img = imgs.get(position);
    String imgPath = img.getSubField().file;

    ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
    ImageLoader.getDisplayer().display(imgPath, imageView, this, R.drawable.lock_img_default);
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

    ImageView button = (ImageView) convertView.findViewById(R.id.btn_set_lock_img);
    button.setOnClickListener(clickListener);
    // The position tag is how the shared listener knows which image was clicked; it is reset on
    // every bind because cells are recycled.
    button.setTag(Integer.valueOf(position));
    // The selected state mirrors whether the image is locked.
    button.setSelected(img.isLockImg());
    button.setVisibility(editMode ? View.GONE : View.VISIBLE);

    button = (ImageView) convertView.findViewById(R.id.btn_del);
    button.setOnClickListener(clickListener);
    button.setTag(Integer.valueOf(position));
    button.setVisibility(editMode ? View.VISIBLE : View.GONE);

    return convertView;
  }

  @Override
  public boolean areAllItemsEnabled() {
    // Both methods return false in edit mode, so the grid ignores item clicks while the delete
    // buttons are shown.
    return !editMode;
  }

  @Override
  public boolean isEnabled(int position) {
    return !editMode;
  }

  public void enterEditMode() {
    this.editMode = true;
    notifyDataSetChanged();
  }

  public void exitEditMode() {
    this.editMode = false;
    notifyDataSetChanged();
  }

  public boolean isEditMode() {
    return editMode;
  }

  @Override
  public void onLoadingStarted(String imageUri, View view) {
    // Undoes the CENTER_CROP set in getView so the image is shown unscaled; onLoadingComplete
    // below restores CENTER_CROP.
    if(view instanceof ImageView) {
      ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
    }
  }

  @Override
  public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
  }

  @Override
  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    if(view instanceof ImageView) {
      ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
  }

  @Override
  public void onLoadingCancelled(String imageUri, View view) {
  }
}
