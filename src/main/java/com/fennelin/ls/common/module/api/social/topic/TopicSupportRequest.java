/*
 * Sends a like or an unlike for one topic. It builds the endpoint URL from the shared base and
 * user parameters plus topicId, then fires a RequestTask that expects only the common envelope.
 */
package com.fennelin.ls.common.module.api.social.topic;

import com.fennelin.ls.common.config.ApiUrls;
import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ls.common.module.RequestTask;
import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ps.lockscreen.request.HttpClient;

/**
 * Likes a topic or takes the like back, in the background; the callback may be null.
 */
public class TopicSupportRequest {

    public void support(int topicId, RequestCallback callback) {
        send(ApiUrls.SUPPORT_TOPIC, topicId, callback);
    }

    public void cancelSupport(int topicId, RequestCallback callback) {
        send(ApiUrls.CANCEL_SUPPORT_TOPIC, topicId, callback);
    }

    private void send(String api, int topicId, RequestCallback callback) {
        // The two actions differ only in the endpoint, so the query is built here once.
        String url = api + HttpClient.getBaseParams() + HttpClient.getUserParams() + "&topicId=" + topicId;
        new RequestTask<CommonResponse>(url, CommonResponse.class, callback).start();
    }
}
