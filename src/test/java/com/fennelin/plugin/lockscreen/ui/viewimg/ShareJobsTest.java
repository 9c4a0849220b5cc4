/*
 * Drives the large-image viewer and the share-report SDK under Robolectric against a local stub
 * server. Each test starts with setUp, which starts the stub server, rebuilds the image loader for
 * this test's application and reads the icon PNG that upload() posts to get a real image URL. The
 * viewer is opened through its own launch method, and the test polls with waitFor, sleeping and
 * draining the main looper, until background loads finish. The share tests find their report among
 * the JSON strings in StubServer.shareReports by its time field.
 */
package com.fennelin.plugin.lockscreen.ui.viewimg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.ls.common.module.bean.social.TopicResponse.TopicImg;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.plugin.lockscreen.image.ImageLoader;
import com.fennelin.plugin.lockscreen.ui.viewimg.activity.ViewLargeImgAct;
import com.fennelin.ps.lockscreen.SApplication;
import com.fennelin.ps.lockscreen.util.StorageUtil;
import com.fennelin.sdk.async.SdkAgent;
import com.fennelin.sdk.core.store.ShareStore;
import com.fennelin.sdk.share.ShareInfo;
import com.fennelin.stub.server.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

/** A topic's images seen large, shared and saved; the sdk's share report. (A topic shared from its row: TopicJobsTest.) */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    /**
     * The stub server's address; every URL the tests build or upload to starts with it.
     */
    static final String HOST = "http://127.0.0.1:8765";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app icon's bytes, read in setUp and posted as the body by upload().
     */
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The loader and the cache lookup are process singletons that keep the first test's
        // application: start them afresh for this one, as a new process would.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        // After destroy the loader has no configuration, so the app singleton's private
        // initImageLoader is called by reflection to set it up again.
        ReflectionHelpers.callInstanceMethod(SApplication.getInstance(), "initImageLoader");
        // Clearing the static disk cache makes ImageLoader look it up again for this test's
        // application.
        ReflectionHelpers.setStaticField(ImageLoader.class, "diskCache", null);
        // The relative path is resolved against the working directory, so the test must run from
        // the module root.
        png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
    }

    @Test
    public void largeImageShowsSmallWhileLoadingPagesOnAndShowsFailure() throws Exception {
        // Loading waits while the loader is paused, so the page can be seen before the large image.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().pause();
        // Page 0 is the uploaded image and page 1 a path the stub has no file for, so both the
        // success and the failure display are covered.
        ViewLargeImgAct act = open(0, upload(), HOST + "/img/file/none");
        ViewPager pager = (ViewPager) act.findViewById(R.id.imgViewPaper);
        // ViewPager keeps one neighbour page by default, so both pages are children from the start
        // and page1 can be held before it is shown.
        final View page0 = pager.getChildAt(0);
        final View page1 = pager.getChildAt(1);
        assertEquals(View.VISIBLE, page0.findViewById(R.id.smallImg).getVisibility());
        assertEquals(View.VISIBLE, page0.findViewById(R.id.progressBar).getVisibility());
        // Resuming lets the queued load run, and the small image must then give way to the large
        // one.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().resume();
        waitFor(() -> page0.findViewById(R.id.smallImg).getVisibility() == View.GONE);
        assertEquals(View.GONE, page0.findViewById(R.id.progressBar).getVisibility());
        assertTrue(((ImageView) page0.findViewById(R.id.ges_img)).getDrawable() != null);

        // Changing page must move the selection in the indicator group to its second child.
        pager.setCurrentItem(1);
        assertTrue(((ViewGroup) act.findViewById(R.id.guide_rgroup)).getChildAt(1).isSelected());
        waitFor(() -> page1.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        ImageView small = (ImageView) page1.findViewById(R.id.smallImg);
        assertEquals(View.VISIBLE, small.getVisibility());
        // A failed load leaves the small view visible, showing the download_fail drawable.
        assertEquals(R.drawable.download_fail, shadowOf(small.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void longPressOffersShareAndSaveOnceTheImageIsCached() throws Exception {
        String url = upload();
        // The order is swapped here: page 0 fails and page 1 holds the uploaded image.
        ViewLargeImgAct act = open(0, HOST + "/img/file/none", url);
        ViewPager pager = (ViewPager) act.findViewById(R.id.imgViewPaper);
        final View page0 = pager.getChildAt(0);
        final View page1 = pager.getChildAt(1);
        waitFor(() -> page0.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // A long press on the page that failed to load must open no dialog at all.
        page0.findViewById(R.id.ges_img).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());

        pager.setCurrentItem(1);
        waitFor(() -> page1.findViewById(R.id.smallImg).getVisibility() == View.GONE);
        // The cached file is the expected image path for the share and the size reference for the
        // saved copy.
        File cached = ImageLoader.getCachedFile(url, app);
        pickOption(page1, 0);
        // Option 0 opens an alert listing share targets, and its first item is tapped.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Running the queued main-thread work lets the share finish and its toast appear before
        // the checks.
        idle();
        // The last entry in OnekeyShare.SHARED holds the fields of the most recent share.
        HashMap<String, Object> shared = OnekeyShare.SHARED.get(OnekeyShare.SHARED.size() - 1);
        assertEquals("SinaWeibo", shared.get("platform"));
        assertEquals(cached.getAbsolutePath(), shared.get("imagePath"));
        assertEquals(AppConfig.getString("SHARE_CONTENT"), shared.get("text"));
        assertEquals("分享到Sina Weibo成功", ShadowToast.getTextOfLatestToast());

        // Save writes to external storage, so the shadow storage state is set to mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pickOption(page1, 1);
        File saved = StorageUtil.getSaveFile(app, cached.getName());
        // Equal lengths show that the whole cached file was copied to the save location.
        assertEquals(cached.length(), saved.length());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存成功"));
    }

    @Test
    public void shareInfoUploadReportsTheShare() throws Exception {
        ShareInfo info = new ShareInfo();
        // The time doubles as the key that waitForReport uses to pick this report out.
        info.setTime(String.valueOf(System.currentTimeMillis()));
        info.setStatus("done");
        // The extra holds quotes, a backslash, a newline and a slash, so the report's JSON
        // escaping is exercised; the value must come back unchanged.
        info.setExtra("a \"cat\" at C:\\pets\nand a/b");
        ShareInfo.upload(info, app);
        JsonObject report = waitForReport(info.getTime());
        assertEquals("done", report.get("status").getAsString());
        assertEquals(info.getExtra(), report.get("extra").getAsString());
        assertEquals(app.getPackageName(), report.get("package").getAsString());
    }

    @Test
    public void startReportsAndRemovesExpiredShares() throws Exception {
        final ShareStore store = ShareStore.getInstance(app);
        ShareInfo expired = new ShareInfo();
        // The first share is two hours old (2 * 3600 * 1000 ms), and the second is made now.
        expired.setTime(String.valueOf(System.currentTimeMillis() - 2 * 3600 * 1000L));
        store.save(expired);
        ShareInfo waiting = new ShareInfo();
        waiting.setTime(String.valueOf(System.currentTimeMillis()));
        store.save(waiting);

        // Start must report the old share with the status asserted below and remove it from the
        // store, leaving only the new one.
        SdkAgent.start(app);
        assertEquals("未回调", waitForReport(expired.getTime()).get("status").getAsString());
        waitFor(() -> store.loadAll().size() == 1);
        assertEquals(waiting.getShareId(), store.loadAll().get(0).getShareId());
    }

    /**
     * Builds a TopicImg for each URL, has launch start the viewer from a throwaway host activity,
     * and then builds the viewer from the intent launch recorded, so it gets the extras the app
     * would pass.
     */
    private ViewLargeImgAct open(int pos, String... urls) {
        ArrayList<TopicImg> imgs = new ArrayList<TopicImg>();
        for (String url : urls) {
            imgs.add(img(url));
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewLargeImgAct.launch(imgs, host, pos);
        return Robolectric.buildActivity(ViewLargeImgAct.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static TopicImg img(String url) {
        TopicImg img = new TopicImg();
        // The small and large URLs are the same, so one upload serves both views.
        img.sUrl = url;
        img.lUrl = url;
        return img;
    }

    /** Long press on the large image, then a tap on option i of the dialog. */
    private static void pickOption(View page, int i) {
        page.findViewById(R.id.ges_img).performLongClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.itemLv);
        // Checks that the dialog lists Share and then Save, so that indexes 0 and 1 mean what the
        // callers expect.
        assertEquals(Arrays.asList("Share", "Save"), Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
        list.performItemClick(null, i, i);
    }

    /**
     * Posts the PNG as the raw request body to /img/upload and returns img.url from the JSON
     * reply; an error status makes getInputStream throw, which fails the test.
     */
    private String upload() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HOST + "/img/upload").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(png);
        }
        String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("img").get("url").getAsString();
    }

    private static JsonObject waitForReport(String time) throws Exception {
        // A one-slot array lets the lambda hand back its match. If several reports share the time,
        // the last one in the list wins.
        JsonObject[] found = new JsonObject[1];
        waitFor(() -> {
            // The list is read while holding the StubServer.class monitor, so writers that lock
            // the same monitor cannot change it during the loop.
            synchronized (StubServer.class) {
                for (String r : StubServer.shareReports) {
                    JsonObject o = JsonParser.parseString(r).getAsJsonObject();
                    if (time.equals(o.get("time").getAsString())) {
                        found[0] = o;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are now due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 400 times with 50 ms sleeps, about 20 s, draining the main looper each round so
     * callbacks posted from background threads run; the final assert fails the test if the
     * condition never holds.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.call());
    }
}
