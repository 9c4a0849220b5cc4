package com.fennelin.ps.lockscreen.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fennelin.ps.lockscreen.frament.CommunityJobs.as;
import static com.fennelin.ps.lockscreen.frament.CommunityJobs.await;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import com.fennelin.ls.common.event.DataChangeListener;
import com.fennelin.ls.common.module.ImgDataListener;
import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ls.common.module.api.social.msg.MsgService;
import com.fennelin.ls.common.module.api.social.topic.TopicSupportRequest;
import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ls.common.module.bean.common.image.UploadImgResponse;
import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ls.common.module.bean.social.NewReplyResponse;
import com.fennelin.ls.common.module.bean.social.SupportListResponse;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ls.common.module.bean.social.msg.One2OneChatResponse;
import com.fennelin.ls.common.module.bean.social.msg.PrivateLetterResponse;
import com.fennelin.ls.common.module.bean.social.pet.PetResponse;
import com.fennelin.ls.common.module.common.image.ImageManager;
import com.fennelin.ls.common.module.common.user.UserManager;
import com.fennelin.ps.lockscreen.frament.CommunityJobs;
import com.fennelin.ps.lockscreen.reply.ReplyPostTask;
import com.fennelin.ps.lockscreen.topic.TopicListTask;
import com.fennelin.ps.lockscreen.util.HttpUtil;
import com.fennelin.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The request layer against the stand-in server: every call changes state that another call reads back. */
@RunWith(RobolectricTestRunner.class)
public class RequestJobsTest {
    private final SocialApi social = new SocialApi();
    private UserInfo me;

    /** Records what a RequestCallback heard. */
    static class Heard extends RequestCallback {
        Object data;
        String error;
        boolean failed, finished;

        @Override
        public void onSuccess(Object d) {
            data = d;
        }

        @Override
        public void onFailure(DataChangeListener event) {
            error = event.getError().message;
            super.onFailure(event);
        }

        @Override
        public void onFailure() {
            failed = true;
        }

        @Override
        public void onFinish() {
            finished = true;
        }

        Heard await() {
            CommunityJobs.await(() -> finished);
            return this;
        }
    }

    @Before
    public void setUp() {
        StubServer.start();
        me = UserManager.getInstance().getUserInfo();
        await(() -> me.userId > 0);
    }

    /** A user the server meets for the first time, fetched through UserManager. */
    private static UserInfo newUser(String udid) {
        final UserInfo[] got = new UserInfo[1];
        UserManager.getInstance().loadUserInfo(udid, 0, info -> got[0] = info);
        await(() -> got[0] != null);
        assertTrue(got[0].userId > 0);
        return got[0];
    }

    private TopicResponse.Topic post(String content) {
        TopicResponse.Topic topic = new TopicResponse.Topic();
        topic.content = content;
        assertEquals(0, social.postTopic(topic).status);
        return find(social.getTopicList(1, 0, me.userId, me.udid).comms, content);
    }

    private static TopicResponse.Topic find(List<? extends TopicResponse.Topic> topics, String content) {
        for (TopicResponse.Topic t : topics) {
            if (content.equals(t.content)) {
                return t;
            }
        }
        return null;
    }

    private static File file(String name, byte[] bytes) throws IOException {
        File f = File.createTempFile(name, ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    @Test
    public void topicWithImagesIsListedRepliedToNotifiedAndDeleted() throws Exception {
        byte[] large = {1, 2, 3, 4, 5};
        String cutPath = file("cut", new byte[]{9, 9}).getPath();
        String largePath = file("large", large).getPath();
        ArrayList<String> paths = new ArrayList<>(List.of(cutPath, largePath));
        HashMap<String, UploadImgResponse.OneImgUploadResponse> keys = new HashMap<>();
        Heard upload = new Heard();
        ImageManager.getInstance().uploadImages(paths, 1, keys, upload);
        assertEquals(0, ((UploadImgResponse) upload.await().data).status);

        TopicResponse.Topic topic = new TopicResponse.Topic();
        topic.content = "topic " + System.nanoTime();
        topic.cutImgIdsStr = keys.get(cutPath).key;
        topic.imgKeys = keys.get(largePath).key;
        assertEquals(0, social.postTopic(topic).status);
        TopicResponse list = social.getTopicList(1, 0, me.userId, me.udid);
        assertEquals(RequestStatus.OK, social.http.status);
        TopicResponse.Topic listed = find(list.comms, topic.content);
        assertEquals(me.userId, listed.userId);
        assertEquals(keys.get(cutPath).url, listed.getFirstImg().sUrl);
        assertEquals(keys.get(largePath).key, listed.getFirstImgId());
        assertArrayEquals(large, HttpUtil.openStream(listed.getFirstOriImg().lUrl).readAllBytes());
        TopicResponse own = social.getTopicList(1, 2, me.userId, me.udid);
        assertNotNull(find(own.comms, topic.content));
        assertTrue(own.topicNum >= own.comms.size());

        UserInfo other = newUser("replier-" + System.nanoTime());
        TopicResponse.Reply reply = new TopicResponse.Reply();
        reply.content = "reply " + System.nanoTime();
        reply.atUserId = listed.userId;
        assertEquals(0, as(other, () -> social.postReply(reply, listed.id, 0)).status);
        TopicResponse.Reply got = social.getReplyList(1, listed.id, 0).replies.get(0);
        assertEquals(reply.content, got.content);
        assertEquals(other.userId, got.userId);
        assertTrue(got.isReplyTopic());
        assertEquals(got.id, social.getReplyList(1, listed.id, 1).replies.get(0).id);

        NewReplyResponse news = social.getNewReplies(1);
        NewReplyResponse.NewReply note = news.reminders.get(0);
        assertEquals(reply.content, note.reply.content);
        assertEquals(listed.id, note.comm.id);
        assertFalse(note.isReaded());
        assertTrue(news.reminderNum > 0);
        assertEquals(0, social.markRepliesRead().status);
        news = social.getNewReplies(1);
        assertTrue(news.reminders.get(0).isReaded());
        assertEquals(0, news.reminderNum);

        // Only the author may delete it; then it is gone from the list.
        assertNotEquals(0, as(other, () -> social.deleteTopic(listed.id)).status);
        assertEquals(0, social.deleteTopic(listed.id).status);
        assertNull(find(social.getTopicList(1, 0, me.userId, me.udid).comms, topic.content));
    }

    @Test
    public void likeShowsOnTheTopicInTheHotListAndInTheAuthorsLikes() throws Exception {
        TopicResponse.Topic liked = post("liked " + System.nanoTime());
        TopicResponse.Topic newer = post("newer " + System.nanoTime());
        UserInfo fan = newUser("fan-" + System.nanoTime());
        Heard support = as(fan, () -> {
            Heard h = new Heard();
            new TopicSupportRequest().support(liked.id, h);
            return h;
        });
        assertNotNull(support.await().data);

        TopicResponse seen = as(fan, () -> social.getTopicList(1, 0, fan.userId, fan.udid));
        assertTrue(find(seen.comms, liked.content).isSupport());
        assertEquals(1, find(seen.comms, liked.content).supportNum);
        List<TopicResponse.Topic> hot = social.getTopicList(1, 1, me.userId, me.udid).comms;
        assertTrue(hot.indexOf(find(hot, liked.content)) < hot.indexOf(find(hot, newer.content)));
        assertTrue(social.getTopicList(1, 0, me.userId, me.udid).hasNews());

        Heard likes = new Heard();
        new MsgService().getSupportList(1, likes);
        SupportListResponse.SupportTopic like = ((SupportListResponse) likes.await().data).supports.get(0);
        assertEquals(liked.id, like.id);
        assertEquals(fan.userId, like.clickUser.userId);
        assertEquals(0, social.getTopicList(1, 0, me.userId, me.udid).unReadSupportNum);

        as(fan, () -> {
            new TopicSupportRequest().cancelSupport(liked.id, null);
            return null;
        });
        await(() -> find(social.getTopicList(1, 0, me.userId, me.udid).comms, liked.content).supportNum == 0);
    }

    @Test
    public void letterSentIsInBothChats() throws Exception {
        MessageApi messages = new MessageApi();
        UserInfo friend = newUser("friend-" + System.nanoTime());
        String text = "hi " + System.nanoTime();
        assertEquals(0, messages.sendPrivateLetter(text, friend.userId).status);

        PrivateLetterResponse.PrivateLetter mine = messages.getPrivateLetters(1).letters.get(0);
        assertEquals(friend.userId, mine.user.userId);
        assertEquals(text, mine.content);
        One2OneChatResponse.OneLetter sent = messages.getChatMessages(1, friend.userId).letters.get(0);
        assertEquals(me.userId, sent.sendId);
        assertEquals(text, sent.content);

        long myId = me.userId;
        PrivateLetterResponse theirs = as(friend, () -> messages.getPrivateLetters(1));
        assertEquals(myId, theirs.letters.get(0).user.userId);
        assertEquals(1, theirs.letters.get(0).unReadCount);
        assertEquals(text, as(friend, () -> messages.getChatMessages(1, myId)).letters.get(0).content);
        assertEquals(0, as(friend, () -> messages.getPrivateLetters(1)).letters.get(0).unReadCount);
        // No such user: the server refuses.
        assertNotEquals(0, messages.sendPrivateLetter(text, 987654321L).status);
    }

    @Test
    public void petIsCreatedOnceThenUpdatedOnlyByItsOwner() throws Exception {
        PetApi pets = new PetApi();
        PetResponse.PetInfo pet = new PetResponse.PetInfo("Bao", 1, "cat", "fish", "2", "sleep", 0);
        assertEquals(0, pets.savePet(pet).status);
        int id = pet.id;
        assertTrue(id > 0);
        pet.petAge = "3";
        assertEquals(0, pets.savePet(pet).status);
        assertEquals(id, pet.id);
        UserInfo stranger = newUser("stranger-" + System.nanoTime());
        assertEquals(1, as(stranger, () -> pets.savePet(pet)).status);
    }

    @Test
    public void profileUpdateIsStoredAndReadBackAndATakenNameFails() throws Exception {
        UserInfo edit = new UserInfo();
        edit.updateAllField(me);
        edit.userName = "me" + System.nanoTime();
        edit.introduction = "hello";
        Heard saved = new Heard();
        UserManager.getInstance().updateUserInfo(edit, saved);
        saved.await();
        assertNotNull(saved.data);
        assertEquals(edit.userName, UserManager.getInstance().getUserInfo().userName);

        final Object[] read = new Object[1];
        UserManager.getInstance().requestUserInfo(me.udid, me.userId, new ImgDataListener() {
            public void loadFinished(Object data) {
                read[0] = data;
            }

            public void loadFaile() {
                read[0] = "failed";
            }
        });
        await(() -> read[0] != null);
        assertEquals("hello", ((UserInfo) read[0]).introduction);

        // Another user takes the same name: status 100002 reaches every failure hook of the callback.
        UserInfo other = newUser("namesake-" + System.nanoTime());
        Heard taken = as(other, () -> {
            Heard h = new Heard();
            UserManager.getInstance().updateUserInfo(edit, h);
            return h;
        });
        taken.await();
        assertTrue(taken.failed);
        assertNull(taken.data);
        assertEquals("name taken", taken.error);
    }

    @Test
    public void uploadedImageCanBeReportedAndAnUnknownOneFails() throws Exception {
        String path = file("own", new byte[]{7, 7, 7}).getPath();
        HashMap<String, UploadImgResponse.OneImgUploadResponse> keys = new HashMap<>();
        Heard upload = new Heard();
        ImageManager.getInstance().uploadImages(new ArrayList<>(List.of(path)), 0, keys, upload);
        upload.await();
        Heard report = new Heard();
        ImageManager.getInstance().reportImage(keys.get(path).key, 0, 0, report);
        assertEquals(0, ((CommonResponse) report.await().data).status);
        Heard unknown = new Heard();
        ImageManager.getInstance().reportImage("no-such-key", 0, 0, unknown);
        assertTrue(unknown.await().failed);
    }

    @Test
    public void replyPostTaskShowsItsDialogAndHandsTheReplyBackOnTheMainThread() {
        TopicResponse.Topic topic = post("dialog " + System.nanoTime());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final TopicResponse.Reply[] replied = new TopicResponse.Reply[1];
        ReplyPostTask task = new ReplyPostTask(activity, "answer", reply -> {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            replied[0] = reply;
        }, topic, null);
        task.start();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> replied[0] != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("answer", social.getReplyList(1, topic.id, 0).replies.get(0).content);
    }

    @Test
    public void failuresReachTheCallerWhenTheServerIsDownRefusesOrLacksThePath() {
        StubServer.stop();
        try {
            assertNull(social.getTopicList(1, 0, me.userId, me.udid));
            assertNotEquals(RequestStatus.OK, social.http.status);
            assertEquals(1, new PetApi().savePet(new PetResponse.PetInfo()).status);
            final Object[] heard = new Object[2];
            TopicListTask task = new TopicListTask((response, status) -> {
                heard[0] = status;
                heard[1] = response;
            }, 1);
            task.start();
            await(() -> heard[0] != null);
            assertNotEquals(RequestStatus.OK, heard[0]);
            assertNull(heard[1]);
        } finally {
            StubServer.start();
        }
        // A subclass that only overrides onError still hears of a refusal (no such topic).
        final boolean[] onError = new boolean[1];
        new TopicSupportRequest().support(-1, new RequestCallback() {
            @Override
            public void onError(DataChangeListener event) {
                onError[0] = event.getError().code == 1;
            }
        });
        await(() -> onError[0]);
        assertNull(new HttpClient().fetch(com.fennelin.ls.common.config.ApiUrls.HOST + "/nowhere", CommonResponse.class));
    }
}
