/*
 * Obtains one cropped image from the camera or the gallery through a chain of activity results.
 * Image type 0 shows a chooser dialog and type 1 opens the gallery directly. Each capture or pick
 * result is passed to a crop activity, and the crop result either opens ReleaseTopicAct with both
 * paths (type 0) or returns the cut path to the caller (type 1). cutImgFile and largeImgPath carry
 * state between these steps and are saved and restored so they survive recreation while another
 * app is in front. Cancelling the chooser or any step finishes the screen.
 */
package com.fennelin.ps.lockscreen.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.ps.lockscreen.util.StorageUtil;
import com.fennelin.plugin.lockscreen.ui.viewimg.dialog.OptionsDialog;
import com.fennelin.util.file.UriUtil;
import com.fennelin.util.screen.ScreenUtil;

import java.io.File;

/**
 * 上传图片或者选择聊天背景图片
 * 
 * 跳转传入参数：getImgType；themeId
 * 传给 ReleaseTopicAct 的参数：cutImgFile；largeImgFile
 * 返回参数：cutFilePath
 * 
 */
public class SelectOneImgAct extends AbsActivity implements DialogInterface.OnCancelListener, AdapterView.OnItemClickListener {

    /**
     * Created in cropImage just before cropping starts and read when the crop result arrives.
     */
    private File cutImgFile;
    // 0：上传图片；1：选择聊天背景
    private int imgType = 0;
    /**
     * Path of the full image, from the camera file or resolved from the gallery URI; passed on as
     * largeImgFile.
     */
    private String largeImgPath;
    private OptionsDialog select;

    /**
     * Puts only themeId, so imgType stays 0 and the upload chooser is shown.
     */
    public static void start(Context context, int themeId) {
        Intent starter = new Intent(context, SelectOneImgAct.class);
        Bundle bundle = new Bundle();
        bundle.putInt("themeId", themeId);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        int themeId = getIntent().getIntExtra("themeId", -1);
        // The default of -1 means no theme was passed, and then none is applied.
        if (themeId > -1) {
            setTheme(themeId);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is absent, so a missing type means the upload flow.
            imgType = extras.getInt("getImgType");
        }
        // Request codes used below: 0 is camera, 1 is gallery, 2 is crop. Recreated while one of
        // them is open, the screen only waits for its result; the chooser alone is shown again.
        if (savedInstanceState != null && !savedInstanceState.getBoolean("choosing")) {
            return;
        }
        if (imgType == 0) {
            select = new OptionsDialog(this, this, R.array.select_img_options);
            select.setOnCancelListener(this);
            select.show();
        } else if (imgType == 1) {
            pickImageFromGallery();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // True only while the chooser is visible; initView reads it to decide whether to show the
        // chooser again.
        outState.putBoolean("choosing", select != null && select.isShowing());
        if (cutImgFile != null) {
            outState.putString("cutImgFileStr", cutImgFile.getAbsolutePath());
        }
        if (largeImgPath != null) {
            outState.putString("largeImgFilePathStr", largeImgPath);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Missing or empty saved values leave the current fields unchanged.
        String filePath = savedInstanceState.getString("cutImgFileStr");
        String fileImgPath = savedInstanceState.getString("largeImgFilePathStr");
        if (!TextUtils.isEmpty(filePath)) {
            cutImgFile = new File(filePath);
        }
        if (!TextUtils.isEmpty(fileImgPath)) {
            largeImgPath = fileImgPath;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
        case 0:
            // 从照相机拍摄
            if (!StorageUtil.isExternalStorageMounted()) {
                showToastShort("没有sd卡，暂时不能拍照");
                return;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Named with the current milliseconds, and its path is stored before the camera
            // launches so the camera result can find the file.
            File photoFile = StorageUtil.createFile(this, "" + System.currentTimeMillis(), "img");
            largeImgPath = photoFile.getAbsolutePath();
            // The camera writes the full image to this file, so the camera result reads no data
            // from the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(intent, 0);
            break;
        case 1:
            pickImageFromGallery();
            break;
        default:
            break;
        }
    }

    private void pickImageFromGallery() {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 如果结果是0，说明用户直接按返回键，则直接关闭activity，否则有可能data里没有有效数据，会报错
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
            case 0:
                // 照相
                Uri source = Uri.fromFile(new File(largeImgPath));
                cropImage(source);
                break;

            case 1:
                // 从相册选择
                largeImgPath = UriUtil.getPath(data.getData(), this);
                cropImage(data.getData());
                break;

            case 2:
                // 透传剪切后的intent路径
                if (data != null) {
                    if (imgType == 0) {
                        // 直接进入发话题页面
                        Intent selectedIntent = new Intent(this, ReleaseTopicAct.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("cutImgFile", cutImgFile.getAbsolutePath());
                        bundle.putString("largeImgFile", largeImgPath);
                        selectedIntent.putExtras(bundle);
                        startActivity(selectedIntent);
                    } else if (imgType == 1) {
                        Intent chatIntent = new Intent();
                        chatIntent.putExtra("cutFilePath", cutImgFile.getAbsolutePath());
                        setResult(RESULT_OK, chatIntent);
                    }
                }
                // Every crop result finishes this screen, whether or not a follow-up was started
                // or a result was set.
                finish();
                break;
            }
        } else {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void cropImage(Uri uri) {
        // Sent with an app-defined action, so whichever activity handles that action does the
        // cropping.
        Intent cropIntent = new Intent("com.fennelin.ps.action.image.crop");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");
        int sx = -1;
        int sy = -1;
        // For type 1 on a 1080-pixel-wide screen the size is 1080 × (int)(691.2) = 1080 × 691; any
        // other type keeps -1 and sends no size extras.
        if (imgType == 0) {
            sx = AppConfig.CropSize.width;
            sy = AppConfig.CropSize.height;
        } else if (imgType == 1) {
            sx = ScreenUtil.screenWidth;
            sy = (int) (ScreenUtil.screenWidth * 0.64f);
        }
        if (sx > -1 && sy > -1) {
            cropIntent.putExtra("CROP_X", sx);
            cropIntent.putExtra("CROP_Y", sy);
        }

        // A new output file is created for every crop; null means storage is unavailable, so the
        // screen closes without cropping.
        cutImgFile = StorageUtil.createCutFile(this);

        if (null == cutImgFile) {
            showToastShort("sd卡不可用");
            finish();
            return;
        }
        // With return-data off and EXTRA_OUTPUT set, the crop writes to cutImgFile instead of
        // returning a bitmap in the intent.
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cutImgFile));
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(cropIntent, 2);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }
}
