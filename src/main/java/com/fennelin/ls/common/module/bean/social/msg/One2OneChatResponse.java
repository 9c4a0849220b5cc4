/*
 * Carries one page of letters between two users; hasResult is true only when the list is non-null
 * and non-empty.
 */
package com.fennelin.ls.common.module.bean.social.msg;

import com.fennelin.ls.common.module.bean.CommonResponse;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the letters between the user and one other user, newest first.
 */
public class One2OneChatResponse extends CommonResponse {
    public List<OneLetter> letters;

    @Override
    public boolean hasResult() {
        return letters != null && !letters.isEmpty();
    }

    public static class OneLetter implements Serializable {
        public String content;
        public long sendId;
        public long recId;
        public long time;

        public OneLetter() {
        }

        public OneLetter(String content, long sendId, long recId) {
            this.content = content;
            this.sendId = sendId;
            this.recId = recId;
            // A letter built on the device is stamped with the device clock in milliseconds.
            this.time = System.currentTimeMillis();
        }
    }
}
