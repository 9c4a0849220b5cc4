/*
 * Runs on the decode thread's looper. Message 1 carries a preview frame (obj, width arg1, height
 * arg2); the activity's CameraManager crops it to the scan square, a HybridBinarizer binarizes it
 * and MultiFormatReader reads it. The outcome goes to the activity's capture handler as message 3
 * with the Result plus a JPEG thumbnail, or as message 2 when nothing was read. Message 5 quits
 * the looper.
 */
package com.fennelin.plugin.lockscreen.ui.zxing.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fennelin.plugin.lockscreen.ui.zxing.CameraActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Decodes on DecodeThread's looper; see DecodeThread for the messages.
 */
final class DecodeHandler extends Handler {

	private final CameraActivity activity;
	/**
	 * Hints are set once in the constructor and are reused for every frame.
	 */
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	DecodeHandler(CameraActivity activity, Map<DecodeHintType, Object> hints) {
		this.activity = activity;
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case 5:
			// Quitting ends Looper.loop, so DecodeThread.run returns and messages still queued are
			// dropped.
			Looper.myLooper().quit();
			break;
		}
	}

	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		// This is null while the camera is closed; the frame then falls through to the message 2
		// branch as if nothing were found.
		PlanarYUVLuminanceSource source = activity.getCameraManager().buildLuminanceSource(data, width, height);
		if (source != null) {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			try {
				rawResult = multiFormatReader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// nothing found in this frame
			} finally {
				// The reset runs whether or not decoding succeeds, so no state from this frame
				// reaches the next one.
				multiFormatReader.reset();
			}
		}
		Handler handler = activity.getCaptureHandler();
		// If the activity has no capture handler, the outcome is dropped.
		if (handler == null) {
			return;
		}
		if (rawResult != null) {
			Message message = Message.obtain(handler, 3, rawResult);
			Bundle bundle = new Bundle();
			// The thumbnail is rendered from the cropped source, so it shows only the scan square.
			int[] pixels = source.renderThumbnail();
			int w = source.getThumbnailWidth();
			int h = source.getThumbnailHeight();
			Bitmap thumbnail = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Compressed as JPEG at quality 50, and the bytes go in the bundle under
			// barcode_bitmap.
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, out);
			bundle.putByteArray("barcode_bitmap", out.toByteArray());
			// Thumbnail width divided by source width: for example, a 400-pixel-wide crop with a
			// 200-pixel thumbnail gives 0.5.
			bundle.putFloat("barcode_scaled_factor", (float) w / source.getWidth());
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(handler, 2).sendToTarget();
		}
	}
}
