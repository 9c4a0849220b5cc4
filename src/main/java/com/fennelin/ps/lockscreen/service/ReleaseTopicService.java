/*
 * Publishes a topic in the background. onStartCommand reads the image paths, the topic, any
 * earlier upload results and the share flags from the intent, uploads the images, copies the
 * uploaded keys into the topic, sends it, and then shares it if asked. Each outcome goes out
 * through sendResult as a local broadcast that carries resultMap back, so a caller can pass it in
 * again and skip images already uploaded. Binding is not offered, and each start is stopped by its
 * own startId once its work ends.
 */
package com.fennelin.ps.lockscreen.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.fennelin.ls.common.event.DataChangeListener;
import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ls.common.module.bean.common.image.UploadImgResponse;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ls.common.module.common.image.ImageManager;
import com.fennelin.ps.lockscreen.topic.SendTopicTask;
import com.fennelin.ps.lockscreen.util.ShareHelper;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发布话题：先上传裁剪图和大图（已上传过的跳过），再发送话题，需要时分享。
 * 结果用本地广播 "releaseTopicFinish" 通知：releaseResponseCode 0 成功，1 图片上传失败，2 发送失败
 */
public class ReleaseTopicService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A start without the releaseTopic action is stopped at once. START_NOT_STICKY keeps the
        // system from recreating the service after a kill when it has no pending starts.
        if (intent == null || !"releaseTopic".equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final ArrayList<String> imgs = intent.getStringArrayListExtra("imgs");
        final TopicResponse.Topic topic = (TopicResponse.Topic) intent.getSerializableExtra("comment");
        @SuppressWarnings("unchecked")
        HashMap<String, UploadImgResponse.OneImgUploadResponse> extraMap = (HashMap<String, UploadImgResponse.OneImgUploadResponse>) intent
                .getSerializableExtra("resultMap");
        // A missing resultMap becomes an empty map, so the upload has a map to fill and every
        // broadcast carries a non-null map.
        final HashMap<String, UploadImgResponse.OneImgUploadResponse> resultMap = extraMap != null ? extraMap
                : new HashMap<String, UploadImgResponse.OneImgUploadResponse>();
        final int shareFlag = intent.getIntExtra("shareFlag", 0);

        // imgs 依次是裁剪图和大图
        ImageManager.getInstance().uploadImages(imgs, 1, resultMap, new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                // Needs imgs to hold at least two paths, with both present in resultMap after the
                // upload. The cut entry is kept for its url, which both share calls use.
                final UploadImgResponse.OneImgUploadResponse cut = resultMap.get(imgs.get(0));
                topic.cutImgIdsStr = cut.key;
                topic.imgKeys = resultMap.get(imgs.get(1)).key;
                new SendTopicTask(topic, new SendTopicTask.SendTopicCallback() {
                    @Override
                    public void onSent() {
                        // 1 新浪微博，2 微信朋友圈，直接分享到选中的平台，不弹窗（Service 没有窗口）
                        if ((shareFlag & 1) != 0) {
                            ShareHelper.showShareDialog(imgs.get(0), topic.content, cut.url, SinaWeibo.NAME, ReleaseTopicService.this);
                        }
                        // Each bit is tested separately: shareFlag 3 passes both tests (3 & 1 = 1,
                        // 3 & 2 = 2) and shares to both platforms, while 0 shares to neither.
                        if ((shareFlag & 2) != 0) {
                            ShareHelper.showShareDialog(imgs.get(0), topic.content, cut.url, WechatMoments.NAME, ReleaseTopicService.this);
                        }
                        // Success is broadcast after the share calls are made, but the service
                        // stops only in onFinished.
                        sendResult(0, resultMap, null);
                    }

                    @Override
                    public void onFinished() {
                        stopSelf(startId);
                    }

                    @Override
                    public void onSendFailed() {
                        sendResult(2, resultMap, null);
                    }
                }).start(new String[0]);
            }

            @Override
            public void onFailure(DataChangeListener event) {
                UploadImgResponse response = new UploadImgResponse();
                // The upload error's code and message are packed into an UploadImgResponse so that
                // receivers can read them from the uploadImgResponse extra.
                response.status = event.getError().code;
                response.msg = event.getError().message;
                sendResult(1, resultMap, response);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private void sendResult(int code, HashMap<String, UploadImgResponse.OneImgUploadResponse> resultMap,
                            UploadImgResponse response) {
        // The code goes in releaseResponseCode; uploadImgResponse is added only for code 1, since
        // that is the only call that passes a response.
        Intent result = new Intent("releaseTopicFinish");
        result.putExtra("releaseResponseCode", code);
        result.putExtra("resultMap", resultMap);
        if (response != null) {
            result.putExtra("uploadImgResponse", response);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
