package com.fennelin.ls.common.module.bean.social.msg;

import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the user's chats: the other user, the last letter and how many are unread.
 */
public class PrivateLetterResponse extends CommonResponse {
    public List<PrivateLetter> letters;

    @Override
    public boolean hasResult() {
        return letters != null && !letters.isEmpty();
    }

    public static class PrivateLetter implements Serializable {
        public UserInfo user;
        public String content;
        public long time;
        public int unReadCount;
    }
}
