/*
 * Shows one image full screen from the intent's data Uri and offers save, delete and an optional
 * edit button; subclasses decide whether edit is shown and what delete does. Tapping the photo or
 * taking the back action finishes with a zoom exit animation. Saving copies the image's file into
 * the save directory and asks the media scanner to index it.
 */
package com.fennelin.ps.img.manager.ui.atlas.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fennelin.plugin.lockscreen.base.PluginBaseActivity;
import com.fennelin.ps.img.manager.R;
import com.fennelin.ps.lockscreen.util.StorageUtil;
import com.fennelin.util.file.UriUtil;
import com.jrsen.photoview.PhotoView;
import com.jrsen.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片大图预览界面逻辑
 */
public abstract class BaseViewImg extends PluginBaseActivity implements View.OnClickListener, PhotoViewAttacher.OnPhotoTapListener {

  // 图片显示View
  protected PhotoView photoView;

  @Override
  public int getLayoutId() {
    return R.layout.ls_support_base_view_img;
  }

  @Override
  public void initView(Bundle savedInstanceState) {
    photoView = (PhotoView) findViewById(R.id.PreviewView);
    photoView.setOnPhotoTapListener(this);

    // Decodes the whole image at once through the content resolver; a null data Uri only shows a
    // toast and leaves the view empty.
    loadImage(getIntent().getData());

    findViewById(R.id.btnSave).setOnClickListener(this);
    findViewById(R.id.btnDel).setOnClickListener(this);
    View button = findViewById(R.id.btnEdit);
    button.setOnClickListener(this);
    // The edit button is hidden, not removed, when the subclass has no edit, and onEdit does
    // nothing unless overridden.
    if(!hasEdit()) {
      button.setVisibility(View.GONE);
    }
  }

  // 加载图片并且显示
  protected void loadImage(Uri intentUri) {
    InputStream is;
    try {
      if(intentUri != null) {
        is = getContentResolver().openInputStream(intentUri);
        photoView.setImageBitmap(BitmapFactory.decodeStream(is));
        is.close();
      } else {
        showToastLong("参数非法");
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void onBackAction() {
    // finish() comes first and the override right after it, which replaces the default exit
    // animation with the zoom.
    finish();
    // 退出时动画
    overridePendingTransition(R.anim.plugin_anim_none, R.anim.large_img_zoom_in);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if(id == R.id.PreviewView) {
      onBackAction();
      return;
    }
    if(id == R.id.btnSave) {
      // The data Uri is turned into a file path first, because saveToGallery copies a File.
      String filePath = UriUtil.getPath(getIntent().getData(), this);
      saveToGallery(new File(filePath), this);
    } else if(id == R.id.btnEdit) {
      onEdit();
    } else if(id == R.id.btnDel) {
      onDelete();
    }
  }

  @Override
  public void onPhotoTap(View view, float x, float y) {
    onBackAction();
  }

  protected abstract boolean hasEdit();

  protected void onEdit() {

  }

  protected abstract void onDelete();


  /**
   * 保存大图到本地并且显示相关提示信息
   */
  public static void saveToGallery(File file, Activity context) {
    if(!StorageUtil.hasSdCard()) {
      Toast.makeText(context, "没有sd卡，暂时不能保存", Toast.LENGTH_SHORT).show();
      return;
    }
    // The copy keeps the source file's name inside the save directory.
    File saveFile = StorageUtil.getSaveFile(context, file.getName());
    boolean success = StorageUtil.copyFile(context, saveFile, file);
    notifyGallery(context, saveFile, success);
  }

  private static void notifyGallery(Activity context, File saveFile, boolean success) {
    if(success) {
      Uri fileUri = Uri.fromFile(saveFile);
      // The scan broadcast lets the gallery list the copied file, and the toast shows its absolute
      // path.
      context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
      Toast.makeText(context, "保存成功，请在相册中查看，保存路径" + saveFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
    }
  }
}
