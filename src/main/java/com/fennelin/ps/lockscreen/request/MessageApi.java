/*
 * Builds message-centre request URLs and fetches them through one shared HttpClient: the
 * private-letter list, a one-to-one conversation, and sending a letter. Each method resets
 * http.status to OK, returns the parsed response or null, and leaves the reason for a null in
 * http.status.
 */
package com.fennelin.ps.lockscreen.request;

import com.fennelin.ls.common.config.ApiUrls;
import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ls.common.module.bean.social.msg.One2OneChatResponse;
import com.fennelin.ls.common.module.bean.social.msg.PrivateLetterResponse;
import com.fennelin.ls.common.module.common.user.UserManager;

public class MessageApi {

    /**
     * All three methods share this client and its status, so read status before starting the next
     * call.
     */
    public HttpClient http = new HttpClient();
    public PrivateLetterResponse getPrivateLetters(int page) {
        try {
            http.status = RequestStatus.OK;
            // Pages are fixed at 20 items; page is sent as given.
            String url = ApiUrls.PRIVATE_LETTERS
                    + HttpClient.getBaseParams()
                    + "&page=" + page
                    + "&pageSize=20"
                    + HttpClient.getUserParams()
                    + HttpClient.getCityParams();
            return http.fetch(url, PrivateLetterResponse.class);
        } catch (Exception e) {
            http.status = RequestStatus.PARSE_ERROR;
            e.printStackTrace();
        }
        return null;
    }

    public One2OneChatResponse getChatMessages(int page, long userId) {
        try {
            http.status = RequestStatus.OK;
            // userId goes out as talkUserId, alongside the current user's own udid and userId.
            String url = ApiUrls.CHAT_MESSAGES
                    + HttpClient.getBaseParams()
                    + "&page=" + page
                    + "&pageSize=20"
                    + HttpClient.getUserParams()
                    + "&talkUserId=" + userId
                    + HttpClient.getCityParams();
            return http.fetch(url, One2OneChatResponse.class);
        } catch (Exception e) {
            http.status = RequestStatus.PARSE_ERROR;
            e.printStackTrace();
        }
        return null;
    }


    public CommonResponse sendPrivateLetter(String msgContent, long recId) {
        try {
            http.status = RequestStatus.OK;
            String url = ApiUrls.SEND_PRIVATE_LETTER;
            UserInfo currentUserInfo = UserManager.getInstance().getUserInfo();
            // Sender fields are written out here as udid and sendId rather than through
            // getUserParams; the content is URL-encoded, and a null content is sent as an empty
            // value.
            url += HttpClient.getBaseParams()
                    + "&udid=" + currentUserInfo.udid
                    + "&sendId=" + currentUserInfo.userId
                    + "&recId=" + recId
                    + "&content=" + HttpClient.encode(msgContent)
                    + HttpClient.getCityParams();
            // The body is parsed as PrivateLetterResponse but returned as CommonResponse, so
            // callers that need its extra fields must cast.
            return http.fetch(url, PrivateLetterResponse.class);
        } catch (Exception e) {
            http.status = RequestStatus.PARSE_ERROR;
            e.printStackTrace();
        }
        return null;
    }
}
