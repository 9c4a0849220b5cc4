/*
 * Drives the lock-screen image manager the way a user would. It opens AtlasMangerAct by its intent
 * action, adds pictures from the album or the camera through the crop and filter screens, locks,
 * unlocks and deletes images, views one large and saves it, and takes a gallery pick through
 * CutImgAct into the store and up to the stub server. Images are seeded straight into
 * ImageManager's database, and the test listens on the MessageBus for codes 1 and 39, collecting
 * each message so last() can check what was announced. Started activities are not run by
 * themselves: the test reads each recorded intent, builds the next screen from it or returns a
 * result with receiveResult, and tearDown closes every controller in opened.
 */
package com.fennelin.ps.img.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.fennelin.image.crop.CropImageAct;
import com.fennelin.ls.common.AppConfig;
import com.fennelin.ls.common.module.bean.common.image.ImgResponse;
import com.fennelin.ls.common.module.common.image.ImageManager;
import com.fennelin.ls.common.module.common.image.ImgDao;
import com.fennelin.plugin.lockscreen.ui.lockscreen.activity.CutImgAct;
import com.fennelin.plugin.lockscreen.ui.lockscreen.activity.PickImgFromGalleryAct;
import com.fennelin.plugin.lockscreen.widget.TitleBarView;
import com.fennelin.ps.img.manager.ui.atlas.activity.AtlasMangerAct;
import com.fennelin.ps.img.manager.ui.atlas.activity.ViewLargeImgAct;
import com.fennelin.ps.lockscreen.util.StorageUtil;
import com.fennelin.stub.server.StubServer;
import com.fennelin.util.event.Message2;
import com.fennelin.util.event.MessageBus;
import com.fennelin.util.event.MessageListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The lock-screen image manager, as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class ImageManagerJobsTest implements MessageListener {
    /**
     * Every message on codes 1 and 39, in arrival order; filterAndAdd counts the list and last()
     * reads its end.
     */
    private final List<Message2> lockScreen = new ArrayList<>();
    /**
     * Every controller the test built, so tearDown can pause, stop and destroy each one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Context ctx;

    @Override
    public void onMessage(Message2 msg) {
        lockScreen.add(msg);
    }

    @Before
    public void setUp() {
        ctx = AppConfig.getContext();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The bus is a process-wide singleton, so these registrations must be undone in tearDown
        // or they would outlive this test instance.
        MessageBus.getInstance().register(1, this);
        MessageBus.getInstance().register(39, this);
    }

    @After
    public void tearDown() {
        MessageBus.getInstance().unregister(1, this);
        MessageBus.getInstance().unregister(39, this);
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void opensFromActionWithTwoTabsSwitchedByTapAndSwipe() {
        // One image of type 0 and one of type 1: page 0 shows only the type 0 image (count 1) and
        // page 1 shows both (count 2).
        AtlasMangerAct act = open(seed(0), seed(1));
        ViewPager pager = act.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(act.findViewById(R.id.lock_screen_img).isSelected());
        assertEquals(1, grid(act, 0).getCount());
        assertEquals(2, grid(act, 1).getCount());

        // Tapping the all-images tab must move the pager to page 1 and move the selection to that
        // tab.
        act.findViewById(R.id.all_img).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(act.findViewById(R.id.all_img).isSelected());
        assertFalse(act.findViewById(R.id.lock_screen_img).isSelected());

        pager.setCurrentItem(0); // swipe back
        // Runs the queued page-change work before the tab selection is checked.
        idle();
        assertTrue(act.findViewById(R.id.lock_screen_img).isSelected());
    }

    @Test
    public void addsFromAlbumThroughCropAndFilter() throws IOException {
        AtlasMangerAct act = open(seed(0));
        // The title bar's extra button opens the source dialog. Choosing the album starts request
        // 16, a chooser whose wrapped EXTRA_INTENT is GET_CONTENT.
        act.findViewById(TitleBarView.ID_EXTRA).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick();
        IntentForResult album = next(act, 16);
        Intent pick = album.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // a landscape picture whose red grows to the right and green downwards
        int[] px = new int[600 * 300];
        for (int i = 0; i < px.length; i++) {
            // Red is column * 255 / 599, from 0 at the left edge to 255 at column 599; green is
            // row * 255 / 299, from 0 at the top to 255 at row 299.
            px[i] = Color.rgb(i % 600 * 255 / 599, i / 600 * 255 / 299, 0);
        }
        File picked = png(new File(ctx.getExternalFilesDir(null), "picked.png"), Bitmap.createBitmap(px, 600, 300, Bitmap.Config.ARGB_8888));
        // The picked file goes back as the album's answer, and crop then confirms the crop screen
        // and returns its result.
        IntentForResult crop = crop(act, album, new Intent().setData(Uri.fromFile(picked)));
        Bitmap added = BitmapFactory.decodeFile(filterAndAdd(act, crop));
        // the crop screen's box: the whole height, at the screen's ratio, in the middle
        int w = 300 * crop.intent.getIntExtra("CROP_X", 0) / crop.intent.getIntExtra("CROP_Y", 0);
        assertEquals(300, added.getHeight(), 1);
        assertEquals(w, added.getWidth(), 1);
        int left = (600 - w) / 2;
        assertEquals(px[left], added.getPixel(0, 0), 0);
        // The right-edge red and the bottom-edge green must match the source within 2.
        assertEquals(Color.red(px[left + w - 1]), Color.red(added.getPixel(added.getWidth() - 1, 0)), 2);
        assertEquals(Color.green(px[299 * 600]), Color.green(added.getPixel(0, added.getHeight() - 1)), 2);
        // Page 1 now holds the seeded image plus the added one.
        assertEquals(2, grid(act, 1).getCount());
    }

    @Test
    public void addsFromCameraThroughCropAndFilter() throws IOException {
        // Registers MediaScanner under the media store authority so that the camera path's call to
        // it gets an answer.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        AtlasMangerAct act = open(seed(0));
        act.findViewById(TitleBarView.ID_EXTRA).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // The camera is started with request 9 and an EXTRA_OUTPUT Uri; the test writes the photo
        // to that path itself.
        IntentForResult camera = next(act, 9);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        png(new File(shot.getPath()), photo);

        // The camera answer carries no data intent, so the picture must be found through the
        // output Uri.
        String added = filterAndAdd(act, crop(act, camera, null));
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(added).getPixel(0, 0));
    }

    @Test
    public void theCropScreenAnswersNoPictureWhenItCannotReadOrWriteOne() throws IOException {
        File dir = ctx.getExternalFilesDir(null);
        Intent crop = new Intent("com.fennelin.ps.action.image.crop");
        crop.setDataAndType(Uri.fromFile(write(new File(dir, "notes.txt"), "no picture")), "image/*");
        crop.putExtra("output", Uri.fromFile(new File(dir, "cropped.png")));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirmCrop(crop)).getResultCode());

        // a picture, to be saved into a folder that is not there
        crop.setDataAndType(Uri.fromFile(png(new File(dir, "cat.png"), Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888))), "image/*");
        // The gone folder is never created, so the save fails and the answer is again
        // RESULT_CANCELED.
        crop.putExtra("output", Uri.fromFile(new File(dir, "gone/cropped.png")));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirmCrop(crop)).getResultCode());
    }

    @Test
    public void refusesToAddAtOneHundredImages() {
        // All 100 slots are filled with type 0 seeds, which is the limit at which adding is
        // refused.
        ImgResponse.OneImg[] imgs = new ImgResponse.OneImg[100];
        for (int i = 0; i < imgs.length; i++) {
            imgs[i] = seed(0);
        }
        AtlasMangerAct act = open(imgs);
        Dialog before = ShadowDialog.getLatestDialog();
        act.findViewById(TitleBarView.ID_EXTRA).performClick();
        assertEquals("图片已经很多了无法添加了~", ShadowToast.getTextOfLatestToast());
        // The refusal shows only a toast: the latest dialog is still the one from before the tap.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void locksUnlocksAndDeletesAndTheLockScreenFollows() {
        // a and b are lock images (type 0) and c is not; c sits at position 2 on page 1.
        ImgResponse.OneImg a = seed(0), b = seed(0), c = seed(1);
        AtlasMangerAct act = open(a, b, c);
        act.findViewById(R.id.all_img).performClick();

        // The first tap sets c as a lock image: the progress dialog has closed, code 1 is posted,
        // c's type becomes 0 and page 0 grows to 3.
        cell(act, 1, 2).findViewById(R.id.btn_set_lock_img).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
        assertEquals(1, last().getCode());
        assertEquals(0, stored(c.getId()).imgType);
        assertEquals(3, grid(act, 0).getCount());

        // A second tap on the same button unlocks c: code 39 is posted, c's type goes back to 1
        // and page 0 drops to 2.
        cell(act, 1, 2).findViewById(R.id.btn_set_lock_img).performClick();
        assertEquals(39, last().getCode());
        assertEquals(1, stored(c.getId()).imgType);
        assertEquals(2, grid(act, 0).getCount());

        // The title bar's right button turns on the delete buttons; deleting c removes its row and
        // its file, leaving 2 images on page 1.
        act.findViewById(TitleBarView.ID_RIGHT).performClick();
        View del = cell(act, 1, 2).findViewById(R.id.btn_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        assertEquals(39, last().getCode());
        assertNull(stored(c.getId()));
        assertFalse(new File(c.getSubField().file).exists());
        assertEquals(2, grid(act, 1).getCount());

        // the last locked image stays: neither unlocked nor deleted
        cell(act, 1, 0).findViewById(R.id.btn_del).performClick();
        cell(act, 1, 0).findViewById(R.id.btn_del).performClick();
        assertEquals("最少保留一张图片", ShadowToast.getTextOfLatestToast());
        // The right button is tapped again before the lock button is used, and unlocking b is
        // refused too, so exactly one type 0 row remains.
        act.findViewById(TitleBarView.ID_RIGHT).performClick();
        cell(act, 1, 0).findViewById(R.id.btn_set_lock_img).performClick();
        assertEquals("最后一张了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ImageManager.getInstance().getImageDb().query(0).size());
    }

    @Test
    public void tapOpensLargeWhereSaveCopiesToGalleryAndDeleteRemoves() throws IOException {
        ImgResponse.OneImg a = seed(0);
        AtlasMangerAct act = open(a, seed(0));
        GridView grid = grid(act, 0);
        // A tap on the first lock image must open ViewLargeImgAct for a result.
        grid.performItemClick(null, 0, 0);
        IntentForResult view = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(ViewLargeImgAct.class.getName(), view.intent.getComponent().getClassName());

        ActivityController<ViewLargeImgAct> large = Robolectric.buildActivity(ViewLargeImgAct.class, view.intent).setup();
        opened.add(large);
        assertNotNull(((android.widget.ImageView) large.get().findViewById(R.id.PreviewView)).getDrawable());
        // The large view shows the picture, and its edit button is hidden.
        assertEquals(View.GONE, large.get().findViewById(R.id.btnEdit).getVisibility());

        // Save copies the file under its own name to the save location, which must match it byte
        // for byte.
        large.get().findViewById(R.id.btnSave).performClick();
        File saved = StorageUtil.getSaveFile(ctx, new File(a.getSubField().file).getName());
        assertEquals(read(a.getSubField().file), read(saved.getPath()));
        boolean scanned = false;
        for (Intent i : shadowOf((android.app.Application) ctx).getBroadcastIntents()) {
            // The copy must be announced with a MEDIA_SCANNER_SCAN_FILE broadcast that carries the
            // saved file's Uri.
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(saved).equals(i.getData());
        }
        assertTrue(scanned);

        // Delete ends the large view with RESULT_OK. The test returns that result to the manager,
        // which then removes a: code 39, no row and one image left on page 0.
        large.get().findViewById(R.id.btnDel).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(large.get()).getResultCode());
        assertTrue(large.get().isFinishing());
        shadowOf(act).receiveResult(view.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(39, last().getCode());
        assertNull(stored(a.getId()));
        assertEquals(1, grid(act, 0).getCount());
    }

    @Test
    public void pictureFromLockScreenGalleryGoesThroughCutImgActIntoTheStore() throws IOException {
        // The picked image is uploaded, so the stub server must be running.
        StubServer.start();
        // The picked file holds plain text, not an image; the test only follows its bytes through
        // the steps.
        File picked = write(new File(ctx.getExternalFilesDir(null), "gallery.jpg"), "gallery");
        Activity lockScreen = Robolectric.buildActivity(Activity.class).setup().get();
        PickImgFromGalleryAct.start(lockScreen, 1);
        ActivityController<PickImgFromGalleryAct> p = Robolectric.buildActivity(PickImgFromGalleryAct.class,
                shadowOf(lockScreen).getNextStartedActivity()).setup();
        opened.add(p);
        // The gallery screen starts its picker with request 1, and the picked file's Uri is
        // returned to it as the answer.
        shadowOf(p.get()).receiveResult(next(p.get(), 1).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ActivityController<CutImgAct> c = Robolectric.buildActivity(CutImgAct.class,
                shadowOf(p.get()).getNextStartedActivity()).setup();
        opened.add(c);
        // CutImgAct starts the crop action with request 1 on the picked Uri and an output Uri; the
        // test writes "cropped" there in place of a real crop.
        IntentForResult crop = next(c.get(), 1);
        assertEquals("com.fennelin.ps.action.image.crop", crop.intent.getAction());
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        Uri out = crop.intent.getParcelableExtra("output");
        write(new File(out.getPath()), "cropped");

        // Returning the crop answer must finish CutImgAct and post code 1 with a stored image
        // whose file holds "cropped".
        shadowOf(c.get()).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(out));
        idle();
        assertTrue(c.get().isFinishing());
        ImgResponse.OneImg img = (ImgResponse.OneImg) last().getData();
        assertEquals(1, last().getCode());
        assertEquals("cropped", read(img.getSubField().file));
        assertEquals(img.getSubField().file, stored(img.getId()).getSubField().file);

        // uploaded to the server, then reported there as set on the lock screen
        String key = null;
        // Polls up to 100 rounds; each round asks the stub for img1 to img59 and keeps the name
        // whose body is "cropped". get() returns null for any status other than 200, so missing
        // names never match.
        for (int i = 0; i < 100 && key == null; i++, idle(), sleep()) {
            for (int n = 1; n < 60 && key == null; n++) {
                key = "cropped".equals(get("/img/file/img" + n)) ? "img" + n : null;
            }
        }
        assertNotNull(key);
        int mine = 0;
        while (!get("/img/report?imageId=" + key).contains("\"reports\":" + (++mine + 1)) && mine < 100) {
            idle();
            sleep();
        }
        assertTrue(mine < 100);
    }

    /**
     * Reads the body as ISO-8859-1 so each byte maps to one char, the same as write() and read();
     * the result is null for any status other than 200.
     */
    private static String get(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765" + path).openConnection();
        return c.getResponseCode() != 200 ? null
                : new String(c.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    /** The crop screen (19) that the manager opens, with OK pressed; its answer goes back to the manager. */
    private IntentForResult crop(AtlasMangerAct act, IntentForResult source, Intent data) {
        // The source's answer goes back to the manager, which must then start the crop action with
        // request 19 and a positive CROP_X.
        shadowOf(act).receiveResult(source.intent, Activity.RESULT_OK, data);
        IntentForResult crop = next(act, 19);
        assertEquals("com.fennelin.ps.action.image.crop", crop.intent.getAction());
        // The crop action must resolve through the package manager to CropImageAct.
        assertEquals(CropImageAct.class.getName(), ctx.getPackageManager().resolveActivity(crop.intent, 0).activityInfo.name);
        assertTrue(crop.intent.getIntExtra("CROP_X", 0) > 0); // the screen's width
        CropImageAct c = confirmCrop(crop.intent);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // The crop screen's own result intent is handed back to the manager as the crop answer.
        shadowOf(act).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        return crop;
    }

    /** The crop screen opened with intent, with OK pressed and its saving waited for. */
    private CropImageAct confirmCrop(Intent intent) {
        // The intent is copied, so the activity gets its own instance and the caller's intent is
        // not shared with it.
        ActivityController<CropImageAct> c = Robolectric.buildActivity(CropImageAct.class, new Intent(intent)).setup();
        opened.add(c);
        // Runs what setup posted before the confirm button is pressed.
        idle();
        c.get().findViewById(R.id.btn_confirm).performClick();
        // Polls up to 200 rounds of a 10 ms sleep plus idle until the screen finishes; the caller
        // checks the result code.
        for (int i = 0; i < 200 && !c.get().isFinishing(); i++) {
            sleep();
            idle();
        }
        return c.get();
    }

    /** The filter app (18) after the crop; returns the file the added image was stored in. */
    private String filterAndAdd(AtlasMangerAct act, IntentForResult crop) {
        Uri out = crop.intent.getParcelableExtra("output");
        // After the crop the manager starts the effect action with request 18, writing to the same
        // output Uri as the crop.
        IntentForResult filter = next(act, 18);
        assertEquals("com.fennelin.ps.action.image.effect", filter.intent.getAction());
        assertEquals(out, filter.intent.getParcelableExtra("output"));

        int before = lockScreen.size();
        // The filter's answer returns that Uri, and exactly one new message must follow.
        shadowOf(act).receiveResult(filter.intent, Activity.RESULT_OK, new Intent().setData(out));
        idle();
        assertEquals(before + 1, lockScreen.size());
        Message2 shown = last();
        assertEquals(1, shown.getCode());
        ImgResponse.OneImg img = (ImgResponse.OneImg) shown.getData();
        // The new image must be a lock image, stored under its id, with its file in the image
        // directory.
        assertTrue(img.isLockImg());
        assertEquals(img.getSubField().file, stored(img.getId()).getSubField().file);
        assertEquals(StorageUtil.getImgDir(ctx), new File(img.getSubField().file).getParentFile());
        // Both callers open the manager with one type 0 seed, so page 0 holds that seed plus the
        // added image.
        assertEquals(1 + 1, grid(act, 0).getCount());
        return img.getSubField().file;
    }

    /**
     * The images are already in the database through seed; only their count is used, to wait until
     * page 1 shows all of them.
     */
    private AtlasMangerAct open(ImgResponse.OneImg... imgs) {
        Intent intent = new Intent("com.fennelin.ps.lockscreen.img.action.manager");
        // The manager's intent action must resolve to AtlasMangerAct through the package manager.
        String cls = ctx.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(AtlasMangerAct.class.getName(), cls);
        ActivityController<AtlasMangerAct> c = Robolectric.buildActivity(AtlasMangerAct.class, intent).setup();
        opened.add(c);
        // Polls up to 200 rounds of idle plus a 10 ms sleep until page 1's grid reaches the
        // expected count.
        for (int i = 0; i < 200 && grid(c.get(), 1).getCount() < imgs.length; i++) {
            idle();
            sleep();
        }
        assertEquals(imgs.length, grid(c.get(), 1).getCount());
        return c.get();
    }

    /**
     * The device's media store, as far as a camera intent of an app that targets SDK 22 needs it: the platform
     * has the output file scanned, and the file keeps its file Uri.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers any method with EXTRA_STREAM set to the file Uri of the path in arg; the
         * remaining members return null, 0 or true and do nothing else.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A static counter, so each seed file gets a new name across all tests in the class.
     */
    private static int seeded;
    /**
     * The PNG bytes are kept as an ISO-8859-1 string, so write() turns each char back into the
     * same byte.
     */
    private static final String PNG = new String(android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0),
            StandardCharsets.ISO_8859_1);

    private ImgResponse.OneImg seed(int imgType) {
        ImgResponse.OneImg img = new ImgResponse.OneImg();
        img.imgType = imgType;
        try {
            // Each seed gets its own file in the image directory, so the delete checks can see a
            // file disappear.
            img.getSubField().file = write(new File(StorageUtil.getImgDir(ctx), "seed" + seeded++), PNG).getPath();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Marked as fully downloaded; the database id returned by insert is stored in the sub
        // field.
        img.getSubField().downloadState = ImgDao.DOWNLOAD_FINISHED;
        img.getSubField().id = ImageManager.getInstance().getImageDb().insert(img);
        return img;
    }

    private ImgResponse.OneImg stored(long id) {
        // Scans the rows that query(-1) returns for a matching id; returns null when none matches,
        // as after a delete.
        for (ImgResponse.OneImg i : ImageManager.getInstance().getImageDb().query(-1)) {
            if (i.getId() == id) {
                return i;
            }
        }
        return null;
    }

    private GridView grid(AtlasMangerAct act, int page) {
        // Drains the main looper first so pending fragment and adapter updates land before the
        // count is read.
        idle();
        return (GridView) act.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page).getView().findViewById(R.id.image_grally);
    }

    private View cell(AtlasMangerAct act, int page, int pos) {
        GridView g = grid(act, page);
        // Builds a fresh cell through the adapter, with no convert view, so its buttons can be
        // clicked without a laid-out grid.
        return g.getAdapter().getView(pos, null, g);
    }

    private IntentForResult next(Activity act, int requestCode) {
        // Takes the next activity started for a result and checks its request code.
        IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(requestCode, r.requestCode);
        return r;
    }

    private Message2 last() {
        // Drains the main looper so posted messages are delivered first; the list must not be
        // empty.
        idle();
        return lockScreen.get(lockScreen.size() - 1);
    }

    private static File write(File f, String content) throws IOException {
        // Creates the parent folders first, so seeds and written files can go into directories
        // that do not exist yet.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return f;
    }

    private static File png(File f, Bitmap b) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            // Wraps the interrupt as an unchecked exception, so the helper can be called from loop
            // headers and helpers that declare no checked exceptions.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
