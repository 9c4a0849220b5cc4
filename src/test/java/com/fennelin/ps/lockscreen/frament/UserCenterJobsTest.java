/*
 * Exercises the user centre against the stub server that CommunityJobs.me() starts. It opens
 * another user's centre from a notification avatar, waits for their topics and info tab, and opens
 * a chat from the title bar. It also edits this device's background, details and pet, and checks
 * that refused saves leave the form open. One test holds AsyncTask work in a paused executor to
 * catch the centre mid-load while tabs are switched. Screens are reached by clicking and then
 * rebuilding the recorded intent with next(), and server-side work is waited on with await().
 */
package com.fennelin.ps.lockscreen.frament;

import static com.fennelin.ps.lockscreen.frament.CommunityJobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.plugin.lockscreen.widget.TitleBarView;
import com.fennelin.ps.lockscreen.act.FragmentContainerAct;
import com.fennelin.ps.lockscreen.act.MsgAct;
import com.fennelin.ps.lockscreen.act.MsgOne2OneLetterAct;
import com.fennelin.ps.lockscreen.act.SoftHiddenFragmentContainerAct;
import com.fennelin.ps.lockscreen.bean.UserCenterInfo;
import com.fennelin.ps.lockscreen.util.LockScreenPrefs;
import com.fennelin.ps.lockscreen.util.Navigator;
import com.fennelin.ps.view.SelectGenderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Someone's user centre, and my own with its edits. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest {
    /**
     * Set before every test by me(), which blocks until the server has given this device a user
     * id.
     */
    private UserInfo me;
    /**
     * JUnit builds a new instance for each test, so this nanoTime suffix differs per test and
     * stops texts left on the server by earlier tests from matching find() or await().
     */
    private final String stamp = " " + System.nanoTime();

    @Before
    public void setUp() {
        me = me();
    }

    /**
     * The container picks the fragment from the "fragmentName" extra; the user whose centre is
     * shown travels as the serializable "userInfo" extra.
     */
    private static FragmentContainerAct centre(UserInfo who) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerAct.class);
        i.putExtra("fragmentName", UserCenterFragment.class.getName());
        i.putExtra("userInfo", who);
        return Robolectric.buildActivity(FragmentContainerAct.class, i).setup().get();
    }

    /** The centre switched to its info tab: the info row follows the header. */
    private static ListView info(FragmentContainerAct centre) {
        // Row 0 is always the header; clicking its info button swaps the rows after it, so the
        // helper waits until row 1 holds a UserInfo before returning.
        ListView rows = list(centre, R.id.commentLv);
        row(rows, 0).findViewById(R.id.info).performClick();
        await(() -> rows.getAdapter().getItem(1) instanceof UserInfo);
        return rows;
    }

    private static void save(Activity edit) {
        edit.findViewById(TitleBarView.ID_RIGHT).performClick();
    }

    @Test
    public void centreOpensFromAnAvatarWithThatUsersTopicsAndInfoAndOpensAChat() throws Exception {
        // The fan posts their own topic and then replies to mine, so the notification tab gets a
        // row whose avatar leads to the fan's centre.
        UserInfo fan = user("fan", "cats" + stamp);
        TopicResponse.Topic theirs = as(fan, () -> topic("theirs" + stamp));
        TopicResponse.Topic mine = topic("mine" + stamp);
        String hey = "hey" + stamp;
        reply(fan, mine, hey);
        MsgAct msg = messages(1, 0).get();
        // Index 1 selects the notification bar in tab()'s id array.
        ListView notes = tab(msg, 1);
        await(() -> find(notes, R.id.msg_notification_item_comment, hey) >= 0);
        row(notes, find(notes, R.id.msg_notification_item_comment, hey)).findViewById(R.id.msg_notification_item_userimg).performClick();

        FragmentContainerAct centre = next(msg, FragmentContainerAct.class);
        ListView rows = list(centre, R.id.commentLv);
        // More than two rows, with row 1 being the fan's topic, shows the topic list has loaded
        // for the fan and not for me.
        await(() -> rows.getAdapter().getCount() > 2 && ((TopicResponse.Topic) rows.getAdapter().getItem(1)).id == theirs.id);
        assertEquals(fan.userName, text(row(rows, 0), R.id.name));
        info(centre);
        await(() -> ("cats" + stamp).equals(text(row(rows, 1), R.id.summaryVal)));
        // The edit button is hidden because this centre belongs to someone else.
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.editInfo).getVisibility());

        centre.findViewById(TitleBarView.ID_RIGHT).performClick();
        MsgOne2OneLetterAct chat = next(centre, MsgOne2OneLetterAct.class);
        // The chat must receive the fan's id after the parcel round trip that next() performs.
        assertEquals(fan.userId, ((UserInfo) chat.getIntent().getSerializableExtra("userInfo")).userId);
    }

    @Test
    public void myCentreTakesTheBackgroundPicked() throws Exception {
        FragmentContainerAct centre = centre(me);
        row(list(centre, R.id.commentLv), 0).findViewById(R.id.bgImg).performClick();
        Intent pick = shadowOf(centre).getNextStartedActivityForResult().intent;
        // Type 1 is the value the centre sends when asking for a background picture.
        assertEquals(1, pick.getIntExtra("getImgType", 0));
        File cut = File.createTempFile("cut", ".jpg");
        Files.write(cut.toPath(), new byte[]{1, 2, 3});
        // The result carries the cropped file's path; the centre is expected to copy its bytes to
        // the background path read back below.
        shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("cutFilePath", cut.getPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(new UserCenterInfo().getBgImgPath()).toPath()));
    }

    @Test
    public void myCentreEditsMyDetailsAndRefusesAnUnchangedSave() {
        FragmentContainerAct centre = centre(me);
        ListView rows = info(centre);
        row(rows, 1).findViewById(R.id.editInfo).performClick();
        SoftHiddenFragmentContainerAct edit = next(centre, SoftHiddenFragmentContainerAct.class);
        ((EditText) edit.findViewById(R.id.summaryVal)).setText("about" + stamp);
        save(edit);
        // Saving goes through the server, so the test waits for the form to finish before checking
        // the toast and the shared UserInfo.
        await(edit::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("about" + stamp, me.introduction);

        row(rows, 1).findViewById(R.id.editInfo).performClick();
        SoftHiddenFragmentContainerAct again = next(centre, SoftHiddenFragmentContainerAct.class);
        // Saving with no change shows a different toast and keeps the form open, as the next
        // assertions check.
        save(again);
        assertEquals("内容没有改变", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void myCentreEditsMyPetAndRefusesAnEmptyField() {
        FragmentContainerAct centre = centre(me);
        ListView rows = info(centre);
        row(rows, 1).findViewById(R.id.editPetInfo).performClick();
        SoftHiddenFragmentContainerAct pet = next(centre, SoftHiddenFragmentContainerAct.class);
        ((EditText) pet.findViewById(R.id.petNameVal)).setText("Rex" + stamp);
        ((SelectGenderView) pet.findViewById(R.id.selectGender)).setGender(1);
        save(pet);
        // Name and gender alone are refused; the toast names the age field, and the other fields
        // are still empty too.
        assertEquals("Age不能为空", ShadowToast.getTextOfLatestToast());

        // Every remaining required field gets a value so the second save goes through.
        int[] fields = {R.id.petAgeVal, R.id.petTypeVal, R.id.petFavoriteFoodVal, R.id.petHobbyVal};
        for (int id : fields) {
            ((EditText) pet.findViewById(id)).setText("x");
        }
        save(pet);
        await(pet::isFinishing);
        assertEquals("Rex" + stamp, LockScreenPrefs.getPrefs().getString("petName", null));
        int id = LockScreenPrefs.getPrefs().getInt("petId", 0);
        // The server gives the new pet a positive id, which is stored in prefs next to the name.
        assertTrue(id > 0);

        // the second edit starts from my pet and updates it
        row(rows, 1).findViewById(R.id.editPetInfo).performClick();
        SoftHiddenFragmentContainerAct again = next(centre, SoftHiddenFragmentContainerAct.class);
        EditText name = (EditText) again.findViewById(R.id.petNameVal);
        assertEquals("Rex" + stamp, name.getText().toString());
        name.setText("Max" + stamp);
        save(again);
        await(again::isFinishing);
        assertEquals("Max" + stamp, LockScreenPrefs.getPrefs().getString("petName", null));
        // An unchanged petId shows that the second save updated the existing pet rather than
        // creating another one.
        assertEquals(id, LockScreenPrefs.getPrefs().getInt("petId", 0));
    }

    @Test
    public void switchingTabsWhileSomeonesInfoLoadsNeitherBlocksNorLosesTheTopics() throws Exception {
        UserInfo fan = user("fan", "shy" + stamp);
        UserInfo full = user("full", "all" + stamp);
        full.birthday = full.horoscope = full.bloodType = full.interested = "x";
        TopicResponse.Topic theirs = as(full, () -> topic("theirs" + stamp));
        PausedExecutorService held = new PausedExecutorService();
        // AsyncTask work now queues in this executor until runAll(), so the test can observe the
        // centre while a load is still pending.
        ShadowPausedAsyncTask.overrideExecutor(held);

        // fan's details are missing: the centre asks for them at once, and the info tab waits for that
        FragmentContainerAct centre = centre(fan);
        UserCenterFragment f = (UserCenterFragment) centre.getSupportFragmentManager().findFragmentById(R.id.container);
        ListView rows = list(centre, R.id.commentLv);
        row(rows, 0).findViewById(R.id.info).performClick();
        // The dialog shows while the fan's info load is held.
        assertTrue(f.progressDialog.isShowing());
        held.runAll();
        await(() -> !f.loadingUserInfo);
        assertFalse(f.progressDialog.isShowing());
        assertEquals("shy" + stamp, text(row(rows, 1), R.id.summaryVal));

        // full's are all here: the info tab asks for them, and the user goes back to the topics meanwhile
        FragmentContainerAct other = centre(full);
        UserCenterFragment g = (UserCenterFragment) other.getSupportFragmentManager().findFragmentById(R.id.container);
        ListView topics = list(other, R.id.commentLv);
        // Releases the topic load so row 1 becomes a topic before the tabs are switched.
        held.runAll();
        await(() -> topics.getAdapter().getItem(1) instanceof TopicResponse.Topic);
        row(topics, 0).findViewById(R.id.info).performClick();
        // Switches back to topics at once, before the held info load runs.
        row(topics, 0).findViewById(R.id.topic).performClick();
        held.runAll();
        await(() -> !g.loadingUserInfo);
        // The late info result must not replace the topic list the user went back to.
        assertEquals(theirs.id, ((TopicResponse.Topic) topics.getAdapter().getItem(1)).id);
    }

    @Test
    public void aContainerWithAPlainFragmentClosesOnBack() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerAct.class);
        i.putExtra("fragmentName", Fragment.class.getName());
        FragmentContainerAct plain = Robolectric.buildActivity(FragmentContainerAct.class, i).setup().get();
        // Back must close the container even when the fragment is a plain Fragment.
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
    }

    @Test
    public void detailsFormOpenedWithoutDetailsTakesABirthday() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // A null argument opens the details form with no user details.
        Navigator.openSoftHiddenFragment(from, EditUserDetailInfoFragment.class, null);
        SoftHiddenFragmentContainerAct edit = next(from, SoftHiddenFragmentContainerAct.class);
        edit.findViewById(R.id.birthdayBar).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 0 is shown as month 1 in the label checked
        // below.
        picker.updateDate(2020, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the date-set callback update the label.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2020年1月2日", ((TextView) edit.findViewById(R.id.birthdayVal)).getText().toString());
    }
}
