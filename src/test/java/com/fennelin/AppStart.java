/*
 * Drives the app under Robolectric with native graphics along one user's path and saves each
 * screen it reaches. It starts StubServer, waits for this device's user to get an id, and seeds
 * the server with a topic and a letter from a second user. It then clicks from the launcher screen
 * through the lock screen, settings, scanner, image manager, topics, profile, release with a
 * picked and cropped picture, messages, chat and user centre. follow and open turn each started
 * intent into a built activity, idle pumps the main looper in real time, and shot numbers the
 * files in call order.
 */
package com.fennelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennelin.ls.common.config.ApiUrls;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ls.common.module.common.user.UserManager;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

/**
 * The start command (README, Start): runs the app as its host does (SApplication from the manifest, the
 * stand-in server on 127.0.0.1, the launcher activity) and goes on along a user's path, writing a screenshot
 * of each screen it opens under target/screens/. Not a test: `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    private int n;

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        StubServer.start();
        // Polls up to 500 times at 10 ms, about 5 s, re-reading the id each round, until
        // registration gives a nonzero user id.
        long me = UserManager.getInstance().getUserInfo().userId;
        for (int i = 0; i < 500 && me == 0; i++, me = UserManager.getInstance().getUserInfo().userId) idle(10);
        // Another user of the community, as the server knows it: a topic and a letter to this device's user.
        call(ApiUrls.UPDATE_USER_INFO, "userName=Mia");
        call(ApiUrls.POST_TOPIC, "content=" + URLEncoder.encode("Walked the dog by the river", "UTF-8"));
        // recId is this device's user id, so the letter appears in the messages list opened later.
        call(ApiUrls.SEND_PRIVATE_LETTER, "recId=" + me + "&content=Hello");

        Activity guide = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), "guide");
        ((ViewPager) guide.findViewById(R.id.viewPaper)).setCurrentItem(2, false);
        shot(guide, "guide-page-3");
        // Searches the decor view for the visible button, so the click lands on page 3, just
        // selected, rather than on a hidden copy.
        shown(guide.getWindow().getDecorView(), R.id.exper).performClick();
        Activity lock = follow(guide, "lock-screen");

        lock.findViewById(R.id.topbar_open).performClick();
        Activity settings = follow(lock, "settings");
        settings.findViewById(R.id.toolset_rb_scan).performClick();
        follow(settings, "qr-scanner");
        lock.findViewById(R.id.lockbar_btn).performClick();
        follow(lock, "image-manager");

        ((ViewPager) lock.findViewById(R.id.viewPaper)).setCurrentItem(1, false);
        // list waits until the topic list has loaded its rows from the server.
        ListView topics = list(lock.getWindow().getDecorView());
        shot(lock, "topic-list");
        // Skips header rows and other item types until it reaches the first Topic row.
        int row = 0;
        while (!(topics.getItemAtPosition(row) instanceof TopicResponse.Topic)) row++;
        topics.performItemClick(null, row, 0);
        follow(lock, "topic-detail");
        // As the screen name says, the first click leads to the profile screen; after a user name
        // is saved through UserManager, the same button opens the release flow.
        lock.findViewById(R.id.sendPhoto).performClick();
        follow(lock, "profile-before-release");
        UserInfo mine = UserManager.getInstance().getUserInfo();
        mine.userName = "Ann";
        UserManager.getInstance().updateUserInfo(mine, null);
        lock.findViewById(R.id.sendPhoto).performClick();
        Activity pick = follow(lock, "release-pick-image");
        // The album, answered as the gallery would, with a picture; then the app's own crop screen and its OK.
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.itemLv);
        // Position 1 of the dialog's option list starts the album request.
        options.performItemClick(null, 1, 1);
        File photo = File.createTempFile("photo", ".png");
        BufferedImage picture = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        // The 320 by 320 oval at 160,80 is centred in the 640 by 480 image, since 160+160=320 and
        // 80+160=240.
        picture.getGraphics().fillOval(160, 80, 320, 320);
        ImageIO.write(picture, "png", photo);
        Intent album = shadowOf(pick).getNextStartedActivityForResult().intent;
        // Answers the album request with the file URI, after which pick starts its crop request,
        // which is read next.
        shadowOf(pick).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropping = shadowOf(pick).getNextStartedActivityForResult().intent;
        Activity crop = open(new Intent(cropping), "crop");
        crop.findViewById(R.id.btn_confirm).performClick();
        // Waits up to about 5 s for the crop screen to finish after OK, so its result intent is
        // set.
        for (int i = 0; i < 500 && !crop.isFinishing(); i++) idle(10);
        // Passes the crop result back to pick as the answer to the cropping request.
        shadowOf(pick).receiveResult(cropping, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        follow(pick, "release");
        lock.findViewById(R.id.btnPrivateLetter).performClick();
        Activity messages = follow(lock, "messages");
        ListView letters = list(messages.getWindow().getDecorView());
        // The header count is the position of the first letter row.
        letters.performItemClick(null, letters.getHeaderViewsCount(), 0);
        follow(messages, "chat");
        lock.findViewById(R.id.userIcon).performClick();
        follow(lock, "user-centre");
    }

    /** A call to the stand-in server as the other user, udid "mia". */
    private static void call(String url, String params) throws Exception {
        // params are appended as given, so values must already be URL-encoded; getResponseCode
        // sends the GET, and the body is ignored.
        HttpURLConnection c = (HttpURLConnection) new URL(url + "?udid=mia&" + params).openConnection();
        c.getResponseCode();
        c.disconnect();
    }

    private Activity open(Intent intent, String name) throws Exception {
        // Explicit intents name their class; implicit ones are resolved through the package
        // manager.
        String target = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Class<? extends Activity> cls = Class.forName(target).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible before
        // the shot.
        return shot(Robolectric.buildActivity(cls, intent).setup().get(), name);
    }

    /** Opens the screen started last (the shadow gives the newest first). */
    private Activity follow(Activity from, String name) throws Exception {
        idle(300);
        Intent next = null;
        // Drains every started intent so none carries over to the next follow, keeping the first
        // one with a component or a resolvable target.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next == null && (i.getComponent() != null || app.getPackageManager().resolveActivity(i, 0) != null)) next = i;
        }
        return open(next, name);
    }

    /** The first list on screen that has rows, once the server has answered. */
    private ListView list(View root) {
        for (int i = 0; i < 500; i++) {
            ListView found = find(root);
            if (found != null) return found;
            idle(10);
        }
        throw new AssertionError("no list");
    }

    /** The view with that id that is on screen (pages keep copies of their views). */
    private static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static ListView find(View v) {
        // Needs more than one row beyond the headers; with one header, a count of 3 passes and 2
        // does not.
        if (v instanceof ListView && v.isShown() && ((ListView) v).getCount() > ((ListView) v).getHeaderViewsCount() + 1) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The do-while runs at least one idle pass even for 0 ms; the wait is measured in
        // wall-clock time, not looper time.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }

    private Activity shot(Activity a, String name) throws Exception {
        idle(300);
        View v = a.getWindow().getDecorView();
        // createBitmap rejects zero sizes, so a view with no size yet still gives a 1 by 1 image.
        Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File dir = new File("target/screens");
        dir.mkdirs();
        // n is raised before formatting, so the first file is 01-guide.png.
        try (FileOutputStream o = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++n, name)))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screen " + n + ": " + name + " (" + a.getClass().getSimpleName() + ")");
        return a;
    }
}
