/*
 * Builds the social feature's request URLs (topic and reply lists, new-reply reminders, posting,
 * deleting and marking read) and runs them through one shared HttpClient. Every method first
 * resets http.status to OK and then lets HttpClient fetch and parse; the status left behind
 * explains a null or failed result. postReply and postTopic return an ERROR-coded CommonResponse
 * on an exception, while the others return null. getNewReplies also drops incomplete entries from
 * the parsed list.
 */
package com.fennelin.ps.lockscreen.request;

import android.text.TextUtils;

import com.fennelin.ls.common.config.ApiUrls;
import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ls.common.module.bean.social.NewReplyResponse;
import com.fennelin.ls.common.module.bean.social.ReplyListResponse;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ps.lockscreen.util.ResultCode;

import java.util.Iterator;

public class SocialApi {

    /**
     * All methods share this client and its status, so read status right after a call, before
     * starting another.
     */
    public HttpClient http = new HttpClient();
    /**
     * type 1 uses HOT_TOPIC_LIST, type 2 JOINED_TOPIC_LIST, and anything else TOPIC_LIST. Pages
     * hold 20 items. userId is sent only when positive. Returns null on exception, with
     * PARSE_ERROR set.
     */
    public TopicResponse getTopicList(int page, int type, long userId, String udid) {
        try {
            http.status = RequestStatus.OK;
            StringBuilder builder = new StringBuilder();
            if (type == 1) {
                builder.append(ApiUrls.HOT_TOPIC_LIST);
            } else if (type == 2) {
                builder.append(ApiUrls.JOINED_TOPIC_LIST);
            } else {
                builder.append(ApiUrls.TOPIC_LIST);
            }
            builder.append(HttpClient.getBaseParams());
            // udid comes from the caller rather than from getUserParams and is appended unencoded.
            builder.append("&udid=" + udid);
            builder.append("&page=" + page);
            builder.append("&pageSize=20");
            // Zero or a negative userId leaves the parameter out entirely.
            if (userId > 0) {
                builder.append("&userId=" + userId);
            }
            builder.append(HttpClient.getCityParams());
            return http.fetch(builder.toString(), TopicResponse.class);
        } catch (Exception e) {
            http.status = RequestStatus.PARSE_ERROR;
            e.printStackTrace();
        }
        return null;
    }

    public ReplyListResponse getReplyList(int page, int commentId, int type) {
        try {
            http.status = RequestStatus.OK;
            StringBuilder builder = new StringBuilder();
            // type 1 selects the article reply list; any other value selects the plain reply list.
            if (type == 1) {
                builder.append(ApiUrls.ARTICLE_REPLY_LIST);
            } else {
                builder.append(ApiUrls.REPLY_LIST);
            }
            // sortType is fixed at 1 for both lists.
            builder.append(HttpClient.getBaseParams())
                    .append("&page=" + page)
                    .append("&pageSize=20")
                    .append(HttpClient.getUserParams())
                    .append("&commentId=" + commentId)
                    .append("&sortType=1")
                    .append(HttpClient.getCityParams());
            return http.fetch(builder.toString(), ReplyListResponse.class);
        } catch (Exception e) {
            http.status = RequestStatus.PARSE_ERROR;
            e.printStackTrace();
        }
        return null;
    }

    /**
     * commentId is the topic's id. On exception it returns an ERROR-coded response
     * instead of null, so callers can always check status.
     */
    public CommonResponse postReply(TopicResponse.Reply reply, int commentId, int replyId) {
        try {
            http.status = RequestStatus.OK;

            StringBuilder builder = new StringBuilder();
            // atUserId and replyId are appended raw, while the text fields go through encode, so
            // null ones are sent empty.
            builder.append(ApiUrls.POST_REPLY)
                    .append(HttpClient.getBaseParams())
                    .append("&commentId=" + commentId)
                    .append(HttpClient.getCityParams())
                    .append(HttpClient.getUserParams())
                    .append("&content=" + HttpClient.encode(reply.content))
                    .append("&atUserName=" + HttpClient.encode(reply.atUserName))
                    .append("&atUdid=" + HttpClient.encode(reply.atUdid))
                    .append("&atUserId=" + reply.atUserId)
                    .append("&replyId=" + replyId);

            // fetch returns null without throwing when the network fails or the body is missing,
            // so the result can still be null here; http.status tells why.
            return http.fetch(builder.toString(), CommonResponse.class);
        } catch (Exception e) {
            http.status = RequestStatus.PARSE_ERROR;
            e.printStackTrace();
            CommonResponse response = new CommonResponse();
            response.status = ResultCode.ERROR.code;
            return response;
        }
    }

    public CommonResponse postTopic(TopicResponse.Topic topic) {
        try {
            http.status = RequestStatus.OK;
            StringBuilder builder = new StringBuilder();
            builder.append(ApiUrls.POST_TOPIC);
            builder.append(HttpClient.getBaseParams());
            builder.append(HttpClient.getUserParams());
            builder.append("&content=" + HttpClient.encode(topic.content));
            builder.append(HttpClient.getCityParams());
            // The image parameters are appended only when non-empty, e.g. imgKeys "k1,k2" goes out
            // as &imgIds=k1%2Ck2.
            if (!TextUtils.isEmpty(topic.imgKeys)) {
                builder.append("&imgIds=" + HttpClient.encode(topic.imgKeys));
            }
            if (!TextUtils.isEmpty(topic.cutImgIdsStr)) {
                builder.append("&cutImgIds=" + HttpClient.encode(topic.cutImgIdsStr));
            }
            return http.fetch(builder.toString(), CommonResponse.class);
        } catch (Exception e) {
            http.status = RequestStatus.PARSE_ERROR;
            e.printStackTrace();
            CommonResponse response = new CommonResponse();
            response.status = ResultCode.ERROR.code;
            return response;
        }
    }

    public NewReplyResponse getNewReplies(int page) {
        try {
            http.status = RequestStatus.OK;
            // Unlike the other list requests, this one sends no city parameters.
            String url = ApiUrls.NEW_REPLIES
                    + HttpClient.getBaseParams()
                    + HttpClient.getUserParams()
                    + "&page=" + page
                    + "&pageSize=20";
            NewReplyResponse response = http.fetch(url, NewReplyResponse.class);
            // Entries that are null or lack comm or reply are dropped, e.g. [a, null, b without
            // reply] leaves [a]; removing through the iterator avoids the
            // ConcurrentModificationException that removing inside a for-each would throw.
            if (response != null && response.reminders != null && !response.reminders.isEmpty()) {
                Iterator<NewReplyResponse.NewReply> each = response.reminders.iterator();
                while (each.hasNext()) {
                    NewReplyResponse.NewReply reply = each.next();
                    if (reply == null || reply.comm == null || reply.reply == null) {
                        each.remove();
                    }
                }
            }
            return response;
        } catch (Exception e) {
            http.status = RequestStatus.PARSE_ERROR;
            e.printStackTrace();
        }
        return null;
    }

    public CommonResponse deleteTopic(int topicId) {
        try {
            http.status = RequestStatus.OK;
            String url = ApiUrls.DELETE_TOPIC
                    + HttpClient.getBaseParams()
                    + HttpClient.getUserParams()
                    + "&topicId=" + topicId;
            // Unlike the posting methods, an exception here yields null rather than an ERROR
            // response.
            return http.fetch(url, CommonResponse.class);
        } catch (Exception e) {
            http.status = RequestStatus.PARSE_ERROR;
            e.printStackTrace();
        }
        return null;
    }

    public CommonResponse markRepliesRead() {
        try {
            http.status = RequestStatus.OK;
            StringBuilder builder = new StringBuilder();
            // Carries only base, user and city parameters, with no ids.
            builder.append(ApiUrls.MARK_REPLIES_READ)
                    .append(HttpClient.getBaseParams())
                    .append(HttpClient.getUserParams())
                    .append(HttpClient.getCityParams());
            return http.fetch(builder.toString(), CommonResponse.class);
        } catch (Exception e) {
            http.status = RequestStatus.PARSE_ERROR;
            e.printStackTrace();
        }
        return null;
    }
}
