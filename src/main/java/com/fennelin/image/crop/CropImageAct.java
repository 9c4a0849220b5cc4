/*
 * Lets the user crop an image whose URI arrives as the launching intent's data, then returns the
 * saved crop to the caller. onCreate reads an optional fixed ratio from the CROP_X and CROP_Y
 * extras, loads a bitmap fitted to the visible screen area through BitmapHelper, and can force a
 * square box when aspect_adjust is true. The confirm button starts SaveCropTask, which reads
 * cropView and calls finishWithResultIntent back on this activity. The cancel button and the back
 * key set RESULT_CANCELED, and the bitmap is kept in a field so onDestroy can recycle it.
 */
package com.fennelin.image.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.fennelin.plugin.lockscreen.R;
import com.fennelin.image.crop.library.CropImageView;
import com.fennelin.image.util.BitmapHelper;
import com.fennelin.util.file.UriUtil;

import java.io.FileNotFoundException;

public class CropImageAct extends FragmentActivity implements View.OnClickListener {

    CropImageView cropView;
    Bitmap bitmap;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Window features must be requested before setContentView, so this order cannot be
        // swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_act_crop_image);

        //CropImageView 初始化
        cropView = (CropImageView) findViewById(R.id.CropImageView);
        //裁剪框X Y 参数 设定
        applyCropOffset();

        Intent intent = getIntent();

        // The same URI is the fallback write target in SaveCropTask when no EXTRA_OUTPUT is given,
        // so the crop then overwrites the source file.
        Uri imgUri = intent.getData();// 编辑图片路径
        Log.v("JRSEN", imgUri == null ? " URI 是空的 " : " 查看大图URI路径 " + UriUtil.getPath(imgUri, getApplicationContext()));
        if (imgUri == null) {
            Toast.makeText(this, "必须传递图片uri", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        try {

            //图片处理工具获取图片Bitmap
            Rect frame = new Rect();
            // frame.top is where visible content starts below the status bar. loadCropBitmap
            // subtracts it from the screen height, so a 1920-pixel screen with top 60 leaves 1860
            // pixels for the crop area.
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int top = frame.top;
            bitmap = BitmapHelper.getInstance(getApplicationContext()).loadCropBitmap(imgUri, top);
            cropView.setImageBitmap(bitmap);

            Bundle extras = getIntent().getExtras();
            // This runs after applyCropOffset, so a square box replaces any CROP_X/CROP_Y ratio.
            // Passing newSize for both sides always yields 1:1; an 800x600 bitmap gives 600:600.
            if (extras != null && extras.getBoolean("aspect_adjust", false)) {

                //正方形截图方式
                int width = bitmap.getWidth(); //获取位图的宽
                int height = bitmap.getHeight(); //获取位图的高
                int newSize = width < height ? width : height; //裁剪后所取的正方形宽度
                cropView.setAspectRatio(newSize, newSize); //设置裁剪框宽高比
                cropView.setFixedAspectRatio(true); //固定裁剪框宽高比
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }


    /**
     * CropImageView 裁剪框X Y 参数 设定
     */
    private void applyCropOffset() {
        int cropX = getIntent().getIntExtra("CROP_X", 0);
        int cropY = getIntent().getIntExtra("CROP_Y", 0);
        // A missing extra reads as 0, so both values must be non-zero; passing only one leaves the
        // crop box free.
        if (cropX != 0 && cropY != 0) {
            cropView.setAspectRatio(cropX, cropY);
            cropView.setFixedAspectRatio(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared after recycling so the recycled bitmap is not used again.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle(); //当用户结束该页面时，回收图片变量
            bitmap = null;
        }

    }

    /**
     * 点击事件触发
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Cancel returns no data. Confirm does not finish here; the activity finishes only after
        // the background save completes.
        if (R.id.btn_cancel == viewId) {
            finishWithResult(RESULT_CANCELED); //Status=0
            finish();
        } else if (R.id.btn_confirm == viewId) {
            // 在后台线程保存截图
            saveCroppedImage();
        }
    }

    /**
     * 触发->返回键
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithResult(RESULT_CANCELED);
    }

    private void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    /**
     * Package-private so SaveCropTask in the same package can return the saved URI. The result is
     * set before finish so the caller receives it.
     */
    final void finishWithResultIntent(int resultCode, Intent resultImage) {
        setResult(resultCode, resultImage);
        finish();
    }

    /**
     * 保存截图文件以及返回路径至用户
     *
     */
    private void saveCroppedImage() {
        // A new task is made on every click because an AsyncTask instance can execute only once.
        new SaveCropTask(this).execute();
    }


}
