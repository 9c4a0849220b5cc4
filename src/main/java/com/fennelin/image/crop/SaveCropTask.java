/*
 * Writes the current crop from CropImageAct's view to a PNG file on a background thread and
 * returns its URI to the activity's caller. onPreExecute shows a progress dialog on the UI thread,
 * doInBackground runs saveBitmap, and onPostExecute dismisses the dialog and finishes the activity
 * with RESULT_OK and the URI, or RESULT_CANCELED when saving returned null.
 */
package com.fennelin.image.crop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.fennelin.util.file.UriUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 保存截图至文件以及提示Dialog
 */
class SaveCropTask extends AsyncTask<Void, Void, Uri> {

    ProgressDialog progressDialog;
    final CropImageAct activity;

    SaveCropTask(CropImageAct activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // Indeterminate and not cancelable, so the user cannot dismiss it while the file is
        // written.
        progressDialog = ProgressDialog.show(activity, "", "图片保存中,请稍候...", true, false);
    }

    @Override
    protected Uri doInBackground(Void... params) {
        return saveBitmap(params);
    }

    @Override
    protected void onPostExecute(Uri result) {
        onSaveFinished(result);
    }

    protected Uri saveBitmap(Void... params) {
        Intent intent = activity.getIntent();
        Uri outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes to EXTRA_OUTPUT when given, otherwise back to the input URI.
        outputUri = outputUri != null ? outputUri : intent.getData();
        final String path = UriUtil.getPath(outputUri, activity);
        final File file = new File(path);
        try {
            Bitmap rawBmp = activity.cropView.getCroppedImage();
            FileOutputStream fOut = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 100 has no effect.
                rawBmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws.
                fOut.close();
            }
        } catch (Exception e) {
            // A failed write returns null, which onSaveFinished reports as cancelled.
            e.printStackTrace();
            return null;
        }

        // Always a file URI, even when the input was a content URI.
        return Uri.fromFile(file);
    }

    /**
     * 图片保存成功后的操作: 关闭progress dialog 并通知调用者截图文件路径
     *
     */
    protected void onSaveFinished(Uri result) {
        progressDialog.dismiss();
        Log.v("JRSEN", " Crop Image Save File Path " + (result == null ? "null" : result.getPath()));
        activity.finishWithResultIntent(result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent().setData(result));
    }
}
