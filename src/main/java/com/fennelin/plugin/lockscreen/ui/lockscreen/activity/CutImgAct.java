/*
 * Hands an image URI to an external crop activity, then turns the cropped file into a lock-screen
 * image record. start packs the URI, request code, image id and topic id into extras, and onCreate
 * launches the crop only on a fresh creation. When the crop answers OK with request code 1,
 * createImageResponse copies the output into the image directory and inserts a database row. The
 * record is posted on the MessageBus, and the image is reported either by its known id or, after
 * an upload, by the returned key.
 */
package com.fennelin.plugin.lockscreen.ui.lockscreen.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.BaseActivity;
import android.text.TextUtils;

import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ls.common.module.bean.common.image.ImgResponse;
import com.fennelin.ls.common.module.bean.common.image.UploadImgResponse;
import com.fennelin.ls.common.module.common.image.ImageManager;
import com.fennelin.ls.common.module.common.image.ImgDao;
import com.fennelin.ps.lockscreen.util.StorageUtil;
import com.fennelin.util.screen.ScreenUtil;
import com.fennelin.util.event.Message2;
import com.fennelin.util.event.MessageBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class CutImgAct extends BaseActivity {
	/**
	 * Crop output target, created in startCrop and read in onActivityResult, so it has to outlive
	 * recreation through the saved state.
	 */
	private File imageFile;
	private int topicId;
	/**
	 * Empty when started by the three-argument start; after the crop it decides between reporting
	 * the image and uploading it first.
	 */
	private String imageId;

	/**
	 * Empty image id and topic 0 send a successful crop down the upload path.
	 */
	public static void start(Context context, Uri uri, int requestCode) {
		start(context, uri, requestCode, "", 0);
	}

	public static void start(Context context, Uri uri, int requestCode, String imageId, int topicId) {
		Intent intent = new Intent(context, CutImgAct.class);
		intent.putExtra("fileUri", uri);
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("IMAGE_ID", imageId);
		intent.putExtra("TOPIC_ID", topicId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		Uri fileUri = bundle.getParcelable("fileUri");
		int requestCode = bundle.getInt("requestCode");
		imageId = bundle.getString("IMAGE_ID");
		topicId = bundle.getInt("TOPIC_ID");

		// Recreated while the crop is open: that crop still answers, into the saved file.
		if (savedInstanceState == null) {
			startCrop(fileUri, requestCode);
		} else {
			imageFile = (File) savedInstanceState.getSerializable("imageFile");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, a recreated activity would hold a null imageFile when the crop's result
		// arrives.
		outState.putSerializable("imageFile", imageFile);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled; a cancelled crop, another code or a null data intent
		// falls through straight to finish.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					ImgResponse.OneImg img = createImageResponse(imageFile, this);
					// 设置壁纸
					if (img != null) {
						showToastShort("设为锁屏成功");
						Message2 message = new Message2(1, img);
						MessageBus.getInstance().post(message);

						if (!TextUtils.isEmpty(imageId)) {
							ImageManager.getInstance().reportImage(imageId, topicId,1, null);
						} else {
                            String imagePath = imageFile.getAbsolutePath();
							ArrayList<String> imagePathes = new ArrayList<String>();
							imagePathes.add(imagePath);
							// UploadCallback looks the upload result up in this same map under
							// imagePath, so the map is shared with uploadImages.
							HashMap<String, UploadImgResponse.OneImgUploadResponse> responseMap = new HashMap<String, UploadImgResponse.OneImgUploadResponse>(1);
							UploadCallback callback = new UploadCallback(responseMap, imagePath);
							ImageManager.getInstance().uploadImages(imagePathes, 0, responseMap, callback);
						}
						
					} else {
						showToastShort("设为锁屏失败");
					}
				}
				break;

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
		// Finishes after every result, successful or not.
		finish();
	}

    /**
     * Static, so it keeps no reference to the activity, which finishes right after starting the
     * upload.
     */
    static class UploadCallback extends RequestCallback {
        HashMap<String, UploadImgResponse.OneImgUploadResponse> responseMap;
        String imagePath;

        private UploadCallback(HashMap<String, UploadImgResponse.OneImgUploadResponse> responseMap, String imagePath) {
            this.responseMap = responseMap;
            this.imagePath = imagePath;
        }

        @Override
        public void onSuccess(Object responseObj) {
            UploadImgResponse response = (UploadImgResponse) responseObj;
            // Status 0 is taken as success; the uploaded image is then reported under its returned
            // key with topic 0.
            if (response.status == 0) {
                UploadImgResponse.OneImgUploadResponse oneImgUploadResponse = responseMap.get(imagePath);
                ImageManager.getInstance().reportImage(oneImgUploadResponse.key, 0, 0, null);
            }
        }
    }

	/**
	 * Copies the cropped file into the image directory under a name made of the current
	 * millisecond time, marks it downloaded, inserts it into the image database and keeps the
	 * returned row id; an IOException while creating or copying the file yields null.
	 */
	public static ImgResponse.OneImg createImageResponse(File cutImage,
														 Context context) {
		ImgResponse.OneImg ret = null;
		File targetFile;
		try {
			File imgDir = StorageUtil.getImgDir(context);
			targetFile = new File(imgDir, System.currentTimeMillis() + "");
			targetFile.createNewFile();
			StorageUtil.copyFile(context, targetFile, cutImage);

            ret = new ImgResponse.OneImg();
            ImgResponse.SubField subField = ret.getSubField();
            subField.file =targetFile.getAbsolutePath();
            ImageManager.getInstance().getImageDb();
            subField.downloadState = ImgDao.DOWNLOAD_FINISHED;

            ret.getSubField().id = ImageManager.getInstance().getImageDb().insert(ret);
		} catch (IOException e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	/**
	 * The crop size is the screen's width and height; the result is written as JPEG into a fresh
	 * file under shareImg, and imageFile is set here before the crop can answer.
	 */
	public void startCrop(Uri uri, int requestCode) {
		Intent intent = new Intent("com.fennelin.ps.action.image.crop");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("CROP_X", ScreenUtil.screenWidth);
		intent.putExtra("CROP_Y", ScreenUtil.screenHeight);

		imageFile = StorageUtil.createFile(this, "shareImg", "img");
		intent.putExtra("output", Uri.fromFile(imageFile));
		intent.putExtra("outputFormat", "JPEG");

		intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, requestCode);
	}

}
