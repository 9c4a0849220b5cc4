package com.fennelin.ls.common.module.bean.social;

import com.fennelin.ls.common.module.bean.CommonResponse;

import java.io.Serializable;
import java.util.List;

/**
 * A page of reply notifications: who replied what to which of the user's topics.
 */
public class NewReplyResponse extends CommonResponse {
    public int reminderNum;
    public List<NewReply> reminders;

    @Override
    public boolean hasResult() {
        return reminders != null && !reminders.isEmpty();
    }

    public static class NewReply implements Serializable {
        public TopicResponse.Topic comm;
        public TopicResponse.Reply reply;
        /** 1 once read. */
        public int readed;

        public boolean isReaded() {
            return readed == 1;
        }

        public void setReaded() {
            readed = 1;
        }
    }
}
