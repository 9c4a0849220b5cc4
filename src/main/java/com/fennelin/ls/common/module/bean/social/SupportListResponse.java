package com.fennelin.ls.common.module.bean.social;

import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;

import java.util.List;

/**
 * A page of likes on the user's topics: the topic, who liked it and when.
 */
public class SupportListResponse extends CommonResponse {
    public List<SupportTopic> supports;

    @Override
    public boolean hasResult() {
        return supports != null && !supports.isEmpty();
    }

    public static class SupportTopic extends TopicResponse.Topic {
        public UserInfo clickUser;
        public long clickTime;
    }
}
