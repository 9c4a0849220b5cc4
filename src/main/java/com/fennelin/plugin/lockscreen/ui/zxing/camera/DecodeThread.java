package com.fennelin.plugin.lockscreen.ui.zxing.camera;

import android.os.Handler;
import android.os.Looper;

import com.fennelin.plugin.lockscreen.ui.zxing.CameraActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Thread that decodes preview frames for CameraActivity. Its handler takes message 1 (decode obj,
 * a frame of arg1 x arg2) and 5 (quit); each frame is answered to the activity's capture handler
 * with 3 (obj = Result) or 2 (nothing found).
 */
public final class DecodeThread extends Thread {

	private final CameraActivity activity;
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	/**
	 * resultPointCallback, when not null, is told of the points found while decoding.
	 */
	public DecodeThread(CameraActivity activity, ResultPointCallback resultPointCallback) {
		this.activity = activity;
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		if (resultPointCallback != null) {
			hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
		}
	}

	/**
	 * Waits until run has made the handler, so it is never null after start.
	 */
	public Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
