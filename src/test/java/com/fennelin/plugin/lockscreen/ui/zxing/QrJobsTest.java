/*
 * Drives CameraActivity's QR scanning by pushing hand-built NV21 frames into the shadow camera's
 * preview callback. openScanner builds the activity, calls surfaceCreated on each callback of the
 * fake surface holder as a real surface would, and then pulls the Camera out of the CameraManager
 * by reflection; closeScanner tears the activity down after each test. Each frame is a white luma
 * plane with neutral chroma, with a ZXing-encoded QR code drawn black in the middle. waitFor
 * polls, draining the main looper, until the scan outcome appears.
 */
package com.fennelin.plugin.lockscreen.ui.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.ls.library.ui.activity.WebViewAct;
import com.fennelin.plugin.lockscreen.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The QR scanner fed with camera preview frames (the shadow camera's default 640x480 NV21). */
@RunWith(RobolectricTestRunner.class)
public class QrJobsTest {
    /**
     * The frame size must match the shadow camera's default preview size, or the decoder reads the
     * buffer with the wrong stride.
     */
    static final int W = 640, H = 480;
    private ActivityController<CameraActivity> controller;
    private CameraActivity act;
    private Camera camera;

    @Before
    public void openScanner() {
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        act = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) act.findViewById(R.id.camera_preview)).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that changes the holder's list during surfaceCreated
        // cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The test needs the Camera itself to feed frames and read flash parameters, and the
        // manager keeps it in a field.
        camera = ReflectionHelpers.getField(act.getCameraManager(), "camera");
    }

    @After
    public void closeScanner() {
        controller.pause().stop().destroy();
    }

    @Test
    public void httpCodeOpensTheWebPage() throws Exception {
        // A code holding an http URL must finish the scanner and start WebViewAct, with the URL in
        // the WEB_URL extra.
        frame(qr("http://127.0.0.1:8765/topic/7"));
        waitFor(act::isFinishing);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(WebViewAct.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/topic/7", next.getStringExtra(AppConfig.IntentKey.WEB_URL));
    }

    @Test
    public void textCodeShowsInTheResultBarAndScanningGoesOn() throws Exception {
        final TextView result = (TextView) act.findViewById(R.id.camera_scanresult);
        frame(qr("a cat called Tom"));
        waitFor(() -> "a cat called Tom".equals(result.getText().toString()));
        assertEquals(View.VISIBLE, act.findViewById(R.id.camera_resultbar).getVisibility());
        assertTrue(!act.isFinishing());

        // The main clock is moved on one second, and a second, different text must then replace
        // the first, which shows the scanner keeps reading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        frame(qr("a dog called Rex"));
        waitFor(() -> "a dog called Rex".equals(result.getText().toString()));
    }

    @Test
    public void frameWithoutCodeAsksForTheNextFrame() throws Exception {
        final TextView result = (TextView) act.findViewById(R.id.camera_scanresult);
        frame(blank());
        // The next frame only reaches the decoder once the failed one has asked for it.
        final byte[] next = qr("after the blank frame");
        // The frame is sent again on every poll round, so whichever copy arrives after the decoder
        // has asked for it gets decoded.
        waitFor(() -> {
            frame(next);
            return "after the blank frame".equals(result.getText().toString());
        });
    }

    @Test
    public void aPauseWithoutAStopKeepsTheScannerOpen() throws Exception {
        // A pause followed by a resume, with no stop in between, must leave the activity running
        // 100 ms later.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(act.isFinishing());
    }

    @Test
    public void volumeKeysSwitchTheTorch() {
        // The shadow parameters must list torch among the supported flash modes; volume up then
        // turns the torch on and volume down turns it off.
        shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    private void frame(byte[] nv21) {
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** A white NV21 frame. */
    private static byte[] blank() {
        // NV21 is W*H luma bytes followed by W*H/2 interleaved chroma bytes: for 640x480 that is
        // 307200 + 153600 = 460800 bytes. Luma 255 is white, and chroma 128 means no colour.
        byte[] f = new byte[W * H * 3 / 2];
        Arrays.fill(f, 0, W * H, (byte) 255);
        Arrays.fill(f, W * H, f.length, (byte) 128);
        return f;
    }

    /** A frame with the QR code of text in its middle. */
    private static byte[] qr(String text) throws Exception {
        // A 200x200 matrix that includes the encoder's default quiet zone, which the decoder needs
        // around the symbol.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] f = blank();
        // Centres the matrix: left = (640 - 200) / 2 = 220 and top = (480 - 200) / 2 = 140.
        int left = (W - m.getWidth()) / 2, top = (H - m.getHeight()) / 2;
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) {
                    // Only the luma plane is written: each dark module sets byte (row * W +
                    // column) to 0, which is black.
                    f[(top + y) * W + left + x] = 0;
                }
            }
        }
        return f;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The same polling as in the share tests: at most 400 rounds of 50 ms, draining the main
        // looper each time.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
