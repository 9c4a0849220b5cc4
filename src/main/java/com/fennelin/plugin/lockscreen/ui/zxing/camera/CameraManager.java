package com.fennelin.plugin.lockscreen.ui.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Drives the back camera for the QR scanner: opens it onto the preview surface in portrait, hands
 * out single preview frames and switches the torch. The framing rectangle is a centred square of
 * 5/8 of the screen's shorter side.
 */
public final class CameraManager {

	private final Context context;
	private Camera camera;
	private boolean previewing;
	private Point previewResolution;
	private Rect framingRect;
	private Rect framingRectInPreview;
	private final PreviewCallback previewCallback = new PreviewCallback();

	public CameraManager(Context context) {
		this.context = context;
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	/**
	 * Opens the camera if it is closed and starts drawing into holder; the preview itself starts
	 * with startPreview. A device without a camera throws IOException.
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No back camera");
			}
		}
		camera.setPreviewDisplay(holder);
		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		Camera.Size size = parameters.getPreviewSize();
		previewResolution = new Point(size.width, size.height);
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
			framingRect = null;
			framingRectInPreview = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * Sends the next preview frame to handler once, as message what with arg1 = width, arg2 =
	 * height and obj = the NV21 bytes.
	 */
	public synchronized void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing && handler != null) {
			previewCallback.setHandler(handler, what);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * Torch on or off; ignored when the camera has no such flash mode.
	 */
	public synchronized void setTorch(boolean on) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes != null && modes.contains(mode)) {
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	/**
	 * The scan square in screen coordinates, null while the camera is closed.
	 */
	public synchronized Rect getFramingRect() {
		if (framingRect == null && camera != null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
			int left = (metrics.widthPixels - side) / 2;
			int top = (metrics.heightPixels - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * The scan square in preview-frame coordinates. The frame is landscape and shown turned by 90
	 * degrees, so the screen's x runs along the frame's y.
	 */
	public synchronized Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect rect = getFramingRect();
			if (rect == null) {
				return null;
			}
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int w = previewResolution.x;
			int h = previewResolution.y;
			framingRectInPreview = new Rect(rect.top * w / metrics.heightPixels, rect.left * h / metrics.widthPixels,
					rect.bottom * w / metrics.heightPixels, rect.right * h / metrics.widthPixels);
		}
		return framingRectInPreview;
	}

	/**
	 * The luminance of a preview frame inside the scan square, null while the camera is closed.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		if (rect == null) {
			return null;
		}
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
	}

	private final class PreviewCallback implements Camera.PreviewCallback {
		private Handler handler;
		private int what;

		synchronized void setHandler(Handler handler, int what) {
			this.handler = handler;
			this.what = what;
		}

		@Override
		public synchronized void onPreviewFrame(byte[] data, Camera camera) {
			if (handler != null) {
				handler.obtainMessage(what, previewResolution.x, previewResolution.y, data).sendToTarget();
				handler = null;
			}
		}
	}
}
