/*
 * Loads an image file as a Bitmap fitted for cropping. decodeSampled decodes a power-of-two
 * downsampled copy, readRotation reads the EXIF orientation, rotateBitmap turns the image upright,
 * and scaleBitmap enlarges a small image toward the crop area; loadCropBitmap chains them in that
 * order. One shared instance keeps the screen size read from the Context given on the first
 * getInstance call.
 */
package com.fennelin.image.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.fennelin.util.file.UriUtil;

import java.io.FileNotFoundException;

/**
 * Bitmap 处理工具
 */
public final class BitmapHelper {

    private static BitmapHelper instance;

    /**
     * 屏幕宽度，高度
     */
    private int screenWidth, screenHeight;
    private Context context = null;

    private BitmapHelper(Context ctx) {
        this.context = ctx;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Once an instance exists, the ctx argument is ignored, so the screen size comes from the
     * first caller's context.
     */
    public static BitmapHelper getInstance(Context ctx) {
        if (instance == null) {
            synchronized (BitmapHelper.class) {
                instance = new BitmapHelper(ctx);
            }
        }
        return instance;
    }

    /**
     * @param filePath 获取图片路径
     * @return Bitmap
     */
    public Bitmap decodeSampled(String filePath) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;
        options.inInputShareable = true;
        BitmapFactory.decodeFile(filePath, options);

        final int requiredSize = 320;// 定义常量更好
        int raWidth = options.outWidth, raHeight = options.outHeight;

        // Find the correct scale value. It should be the power of 2.
        int sampleSize = 1;
        // Halves while both halved sides stay at least 320. For 4000x3000 the sizes go 2000x1500,
        // 1000x750, 500x375, then 250 would fall below 320, so sampleSize ends at 8. Images under
        // 640 on either side keep sampleSize 1.
        while ((raWidth / 2 >= requiredSize) && (raHeight / 2 >= requiredSize)) {
            raWidth /= 2;
            raHeight /= 2;
            sampleSize *= 2;
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inInputShareable = true;
        options.inPurgeable = true;// 根据内存申请不成功的时候，会小内存
        // BitmapFactory returns null when the file cannot be read or decoded.
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 加载图片生成对象用于Crop编辑
     *
     * @param imgUri 图片Uri
     * @param heightOffset 裁减框编辑框 偏移高度
     * @return Bitmap
     */
    public Bitmap loadCropBitmap(Uri imgUri, int heightOffset) throws FileNotFoundException {

        int cutHeight = 0;
        int realHeight = 0;
        int realWidth = 0;
        int defaultHeight = screenHeight;
        int defaultWidth = screenWidth;
        String filePath = UriUtil.getPath(imgUri, context);
        Bitmap bitmap = decodeSampled(filePath);
        // A file that cannot be read or decoded as an image yields null.
        if (bitmap == null) {
            throw new FileNotFoundException("no image at " + imgUri);
        }

        // The original path is read because decoding drops EXIF orientation.
        int angle = readRotation(filePath);

        if (angle != 0) {
            bitmap = rotateBitmap(bitmap, angle);
        }

        /* 因裁减框高度相对整个屏幕有偏移，图片小于可用区域时按比例放大 **/
        cutHeight = defaultHeight - heightOffset;
        // Only enlarges, and only when both sides are smaller than the area. Screen 1080x1920 with
        // offset 60 gives cutHeight 1860; a 500x375 bitmap gets heightScale 4.96 and widthScale
        // 2.16.
        if (cutHeight > bitmap.getHeight() && defaultWidth > bitmap.getWidth()) {
            realHeight = bitmap.getHeight();
            realWidth = bitmap.getWidth();

            float heightScale = (float) cutHeight / (float) realHeight;
            float widthScale = (float) defaultWidth / (float) realWidth;

            // The smaller factor keeps the aspect ratio within both limits; 2.16 turns 500x375
            // into 1080x810.
            float resultScale = heightScale < widthScale ? heightScale : widthScale;

            bitmap = scaleBitmap(bitmap, resultScale);
        }

        return bitmap;
    }

    /**
     * 图片缩放功能函数
     *
     * @param bitmap 需要缩放图片对象
     * @param scale  放大倍率
     * @return Bitmap
     */
    public Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        // The cast truncates, so 333 at scale 1.5 gives 499, not 500.
        int rw = (int) (bitmap.getWidth() * scale);
        int rh = (int) (bitmap.getHeight() * scale);
        return Bitmap.createScaledBitmap(bitmap, rw, rh, true);
    }

    /**
     * 读取图片方向角度信息
     *
     * @param path 读取图片路径
     * @return 旋转角度
     */
    public int readRotation(String path) {
        int degree = 0;
        try {
            if (path != null) {
                ExifInterface exifInterface = new ExifInterface(path);

                // A missing tag reads as NORMAL and yields 0.
                int orientation = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // Mirrored orientations match no case and leave the angle at 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        } catch (Exception e) {
            // An unreadable EXIF block is logged, and 0 is returned, so the image stays unrotated.
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 旋转图片生成新图片，并回收原图片
     *
     * @param degrees 旋转角度
     * @param img         匹配图片
     * @return 新的图片
     */
    public Bitmap rotateBitmap(Bitmap img, int degrees) {
        Bitmap bitmap = null;
        if (img != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // At 90 or 270 degrees the result has width and height swapped.
            bitmap = Bitmap.createBitmap(img, 0, 0, img.getWidth(),
                    img.getHeight(), matrix, true);
            // The source is recycled, so callers must use only the returned bitmap. A null input
            // returns null.
            if (!img.isRecycled()) {
                img.recycle();
                System.gc();
            }
        }
        return bitmap;
    }


}
