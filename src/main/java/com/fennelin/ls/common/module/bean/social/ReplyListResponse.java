package com.fennelin.ls.common.module.bean.social;

import com.fennelin.ls.common.module.bean.CommonResponse;

import java.util.List;

/**
 * A page of the replies of one topic.
 */
public class ReplyListResponse extends CommonResponse {
    public List<TopicResponse.Reply> replies;

    @Override
    public boolean hasResult() {
        return replies != null && !replies.isEmpty();
    }
}
