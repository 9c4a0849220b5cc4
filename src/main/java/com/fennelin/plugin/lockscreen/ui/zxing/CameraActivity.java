/*
 * Scans barcodes from the camera preview and acts on the decoded text. The surface callback, or a
 * delayed message through InitHandler, calls initCamera, which opens the camera on the preview
 * surface and creates a CaptureHandler. That handler starts the decode thread, requests preview
 * frames and receives results on the main thread. handleDecodeResult either opens text starting
 * with "http" in a web view and closes, or shows the text in a result bar while scanning restarts
 * a second later. onStop shuts the pipeline down and closes the camera, and onResume reopens it.
 */
package com.fennelin.plugin.lockscreen.ui.zxing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.ls.library.ui.activity.WebViewAct;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.plugin.lockscreen.base.PluginBaseActivity;
import com.fennelin.plugin.lockscreen.ui.zxing.camera.CameraManager;
import com.fennelin.plugin.lockscreen.ui.zxing.camera.DecodeThread;
import com.fennelin.plugin.lockscreen.widget.TitleBarView;
import com.fennelin.plugin.lockscreen.widget.ScanView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

import java.io.IOException;

public final class CameraActivity extends PluginBaseActivity {

	private static final String TAG = CameraActivity.class.getSimpleName();

	/**
	 * Created on the first successful camera open and set back to null in onStop, so
	 * getCaptureHandler returns null whenever the camera is closed.
	 */
	private CaptureHandler captureHandler;
	private TextView resultText;
	private View resultBar;
	private CameraManager cameraManager;

	private SurfaceView previewView;
	ScanView scanView;
	/**
	 * Set true by surfaceCreated and false by surfaceDestroyed; onResume relies on it to choose
	 * between reopening by message and waiting for the callback.
	 */
	boolean hasSurface;
	SurfaceHolder surfaceHolder;
	/**
	 * An InitHandler built in the constructor, so it exists before any lifecycle callback needs to
	 * post to it.
	 */
	Handler handler;

	/**
	 * Message code that InitHandler maps to initCamera.
	 */
	private final int restartMessage = 1;
	private Context context;
	private final int restartDelayMs = 50;

	public CameraActivity() {
		handler = new InitHandler(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.plugin_qrcode;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// Keeps the display awake while the preview runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		((TitleBarView) findViewById(R.id.camera_titlebar)).setTitle("二维码");
		previewView = (SurfaceView) findViewById(R.id.camera_preview);
		scanView = (ScanView) findViewById(R.id.camera_scanview);
		context = this;
		hasSurface = false;
		resultBar = findViewById(R.id.camera_resultbar);
		resultText = (TextView) findViewById(R.id.camera_scanresult);

		// The result starts as cancelled and turns to OK only for a decoded value or a returned
		// result intent.
		setResult(RESULT_CANCELED);
		cameraManager = new CameraManager(getApplication());
		scanView.setCameraManager(cameraManager);
		captureHandler = null;

		surfaceHolder = previewView.getHolder();
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the surface is still alive, surfaceCreated will not fire again, so the camera is
		// reopened by a delayed message, unless a pause without a stop left it open and scanning.
		// Otherwise opening waits for the callback.
		if (hasSurface) {
			if (!cameraManager.isOpen()) {
				handler.sendEmptyMessageDelayed(restartMessage, restartDelayMs);
			}
		} else {
			surfaceHolder.addCallback(surfaceCallback);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The pending reopen message is removed first, so it cannot reopen the camera after
		// closing. Decoding is shut down next, stopping preview and the decode thread before the
		// driver closes.
		if (handler != null) {
			handler.removeMessages(restartMessage);
		}
		if (captureHandler != null) {
			captureHandler.shutdown();
			captureHandler = null;
		}
		if (cameraManager != null) {
			cameraManager.closeDriver();
		}
		// When no surface exists the callback is removed, since onResume adds it again in that
		// case. A surviving surface keeps its callback, so surfaceDestroyed can still clear
		// hasSurface.
		if (!hasSurface) {
			previewView.getHolder().removeCallback(surfaceCallback);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume down turns the torch off and volume up turns it on, instead of changing volume.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			cameraManager.setTorch(false);
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			cameraManager.setTorch(true);
			return true;
		case KeyEvent.KEYCODE_CAMERA:
			// consume the camera key
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public Handler getCaptureHandler() {
		return captureHandler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public void startScanning() {
		scanView.startScan();
	}

	/**
	 * Returns false only when the parsed display text is empty, after an unsupported-code toast,
	 * and the handler then asks for the next frame at once. For non-empty text it stores the text
	 * under "QRCODE_KEY" in an OK result and vibrates for 50 ms before choosing between the web
	 * view and the result bar.
	 */
	public boolean handleDecodeResult(Result rawResult, Bitmap barcode, float scaleFactor) {
		ParsedResult result = ResultParser.parseResult(rawResult);
		if (barcode != null) {
			// Draws onto the mutable bitmap copy that CaptureHandler builds.
			drawResultPoints(barcode, scaleFactor, rawResult);
		}
		boolean success = true;
		Intent returnIntent = new Intent();
		String resultStr = result.getDisplayResult().toString();
		returnIntent.putExtra("QRCODE_KEY", resultStr);
		if (TextUtils.isEmpty(resultStr)) {
			success = false;
			Toast.makeText(CameraActivity.this, R.string.plugin_qrcode_unsupported, Toast.LENGTH_SHORT).show();
		} else {
			setResult(RESULT_OK, returnIntent);
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(50);
			if (resultStr.startsWith("http")) {
				Intent intent = new Intent(CameraActivity.this, WebViewAct.class);
				intent.putExtra(AppConfig.IntentKey.WEB_URL, resultStr);
				startActivity(intent);
				this.onBackAction();
			} else {
				resultBar.setVisibility(View.VISIBLE);
				resultText.setText(resultStr);
			}
		}
		return success;
	}

	private void drawResultPoints(Bitmap barcode, float scaleFactor, Result rawResult) {
		ResultPoint[] points = rawResult.getResultPoints();
		if (points != null && points.length > 0) {
			Canvas canvas = new Canvas(barcode);
			Paint paint = new Paint();
			paint.setColor(0xC099CC00);
			if (points.length == 2) {
				paint.setStrokeWidth(4.0f);
				drawLine(canvas, paint, points[0], points[1], scaleFactor);
			} else if (points.length == 4
					&& (rawResult.getBarcodeFormat() == BarcodeFormat.UPC_A || rawResult.getBarcodeFormat() == BarcodeFormat.EAN_13)) {
				// Special case -- draw two lines
				drawLine(canvas, paint, points[0], points[1], scaleFactor);
				drawLine(canvas, paint, points[2], points[3], scaleFactor);
			} else {
				paint.setStrokeWidth(10.0f);
				for (ResultPoint point : points) {
					canvas.drawPoint(scaleFactor * point.getX(), scaleFactor * point.getY(), paint);
				}
			}
		}
	}

	private void drawLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b, float scaleFactor) {
		// A missing endpoint skips the line instead of failing.
		if (a != null && b != null) {
			canvas.drawLine(scaleFactor * a.getX(), scaleFactor * a.getY(), scaleFactor * b.getX(), scaleFactor
					* b.getY(), paint);
		}
	}

	/**
	 * surfaceCreated opens the camera only when hasSurface was false, so a repeated callback does
	 * not open it twice. A null holder is logged but still proceeds, because initCamera uses the
	 * stored surfaceHolder.
	 */
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (holder == null) {
				Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
			}
			if (!hasSurface) {
				hasSurface = true;
				initCamera();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Clearing the flag makes the next onResume register the callback and wait for a fresh
			// surface.
			hasSurface = false;
		}
	};

	/**
	 * Called from surfaceCreated or from InitHandler. An already open camera, an IOException or
	 * any RuntimeException while opening shows the same unavailable-camera toast and closes the
	 * screen. A CaptureHandler is created only when none exists, and onStop clears it, so each
	 * reopen builds a new one.
	 */
	final void initCamera() {
		if (cameraManager.isOpen()) {
			Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
			Toast.makeText(context, "当前相机不可用", Toast.LENGTH_SHORT).show();
			onBackAction();
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			if (captureHandler == null) {
				// Must follow openDriver, because the constructor starts the preview and requests
				// the first frame at once.
				captureHandler = new CaptureHandler(this, cameraManager);
			}

		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			Toast.makeText(context, "当前相机不可用", Toast.LENGTH_SHORT).show();
			onBackAction();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			Toast.makeText(context, "当前相机不可用", Toast.LENGTH_SHORT).show();
			onBackAction();
		}
	}

	@Override
	public void onBackAction() {
		finish();
		// Closing uses a slide-down exit animation.
		overridePendingTransition(R.anim.plugin_anim_none, R.anim.plugin_anim_down);
	}

	/**
	 * Runs on the main thread and talks to DecodeThread through messages: it asks CameraManager to
	 * deliver a preview frame to the decode thread's handler and receives results back. state
	 * moves among PREVIEW, SUCCESS and DONE. The constructor sets SUCCESS before calling
	 * restartPreviewAndDecode so that method's check passes and the first frame is requested.
	 */
	class CaptureHandler extends Handler {
		private final CameraActivity activity;
		private final DecodeThread decodeThread;
		private final CameraManager cameraManager;
		private CaptureState state;

		public CaptureHandler(CameraActivity activity, CameraManager cameraManager) {
			this.activity = activity;
			decodeThread = new DecodeThread(activity, null);
			decodeThread.start();
			state = CaptureState.SUCCESS;
			this.cameraManager = cameraManager;
			cameraManager.startPreview();
			restartPreviewAndDecode();
		}

		@Override
		public void handleMessage(Message message) {
			// Code 2 requests another frame, 3 carries a decode result, 4 opens a URL, 6 restarts
			// scanning and 7 returns a result intent and closes. Other codes are ignored.
			switch (message.what) {
			case 2:
				state = CaptureState.PREVIEW;
				cameraManager.requestPreviewFrame(decodeThread.getHandler(), 1);
				break;
			case 3:
				Log.d(TAG, "Got decode succeeded message");
				state = CaptureState.SUCCESS;
				Bundle bundle = message.getData();
				Bitmap barcode = null;
				float scaleFactor = 1.0f;
				// Without a bundle the factor stays 1.0 and no bitmap is passed on, so nothing is
				// drawn.
				if (bundle != null) {
					byte[] compressedBitmap = bundle.getByteArray("barcode_bitmap");
					if (compressedBitmap != null) {
						// A bitmap decoded this way cannot be drawn on, so the copy below gives
						// drawResultPoints a mutable ARGB_8888 bitmap.
						barcode = BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.length, null);
						// Mutable copy:
						barcode = barcode.copy(Bitmap.Config.ARGB_8888, true);
					}
					scaleFactor = bundle.getFloat("barcode_scaled_factor");
				}
				// On success, message 6 restarts scanning a second later. On failure, the next
				// frame is requested at once.
				if (activity.handleDecodeResult((Result) message.obj, barcode, scaleFactor)) {
					sendEmptyMessageDelayed(6, 1000L);
				} else {
					state = CaptureState.PREVIEW;
					cameraManager.requestPreviewFrame(decodeThread.getHandler(), 1);
				}
				break;
			case 4:
				Log.d(TAG, "Got product query message");
				String url = (String) message.obj;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.setData(Uri.parse(url));

				ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
				String browserPackageName = null;
				// No activity may be able to handle the URL
				if (resolveInfo != null && resolveInfo.activityInfo != null) {
					browserPackageName = resolveInfo.activityInfo.packageName;
					Log.d(TAG, "Using browser in package " + browserPackageName);
				}

				// Only these two browser packages are pinned, launched in a new task and given
				// their own package as the application id extra. Any other target, or none, keeps
				// the plain implicit intent.
				if ("com.android.browser".equals(browserPackageName) || "com.android.chrome".equals(browserPackageName)) {
					intent.setPackage(browserPackageName);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(Browser.EXTRA_APPLICATION_ID, browserPackageName);
				}

				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException ignored) {
					Log.w(TAG, "Can't find anything to handle VIEW of URI " + url);
				}
				break;
			case 6: {
				Log.d(TAG, "Got restart preview message");
				restartPreviewAndDecode();
			}
				break;
			case 7:
				Log.d(TAG, "Got return scan result message");
				activity.setResult(RESULT_OK, (Intent) message.obj);
				activity.onBackAction();
				break;
			}
		}

		/**
		 * Stops frames first, then sends the quit message to the decode thread and waits up to 500
		 * ms for it to end. Pending result and frame-request messages are removed afterwards, so
		 * none of them run after shutdown.
		 */
		public void shutdown() {
			state = CaptureState.DONE;
			cameraManager.stopPreview();
			Message quit = Message.obtain(decodeThread.getHandler(), 5);
			quit.sendToTarget();
			try {
				decodeThread.join(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			removeMessages(3);
			removeMessages(2);
		}

		/**
		 * Acts only in SUCCESS, so a restart arriving while a frame is already requested, or after
		 * shutdown set DONE, does nothing.
		 */
		private void restartPreviewAndDecode() {
			if (state == CaptureState.SUCCESS) {
				state = CaptureState.PREVIEW;
				cameraManager.requestPreviewFrame(decodeThread.getHandler(), 1);
				activity.startScanning();
			}
		}
	}

	enum CaptureState {
		PREVIEW, SUCCESS, DONE
	}
}
