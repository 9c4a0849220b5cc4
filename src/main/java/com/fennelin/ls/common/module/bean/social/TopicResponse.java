/*
 * Models one page of topics and the extras shown with it: unread counts, notices and the user's
 * topic count. Each Topic carries its author, text, counts, replies and two image lists, and its
 * flag fields read as true only when they are exactly 1. Helpers turn the author of a topic or
 * reply into a UserInfo.
 */
package com.fennelin.ls.common.module.bean.social;

import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A page of topics, with the unread counts and notices shown above the list.
 */
public class TopicResponse extends CommonResponse {
    public List<Topic> comms;
    public int reminderNumber;
    public int unReadSupportNum;
    public List<Notice> notice;
    public int topicNum;

    @Override
    public boolean hasResult() {
        return comms != null && !comms.isEmpty();
    }

    /**
     * Something unread waits: a reply notification or a like.
     */
    public boolean hasNews() {
        // Either count above zero is enough on its own.
        return reminderNumber > 0 || unReadSupportNum > 0;
    }

    public static class Topic implements Serializable {
        public int id;
        public long userId;
        public String udid;
        public String userName;
        public String userIcon;
        public int gender;
        public String city;
        public String content;
        public long time;
        public int supportNum;
        public int replyNum;
        public List<Reply> replies;
        /** 1 = pinned, 1 = liked by the current user, 1 = links in the text are live. */
        public int top;
        public int support;
        public int autoLink;
        /** The cut (square) images and the original ones. */
        public List<TopicImg> imgs;
        public List<TopicImg> oriImgs;

        // Kept on the client only.
        public boolean isDeleted;
        public String imgKeys;
        public String cutImgIdsStr;

        public boolean isTop() {
            return top == 1;
        }

        public boolean isSupport() {
            return support == 1;
        }

        public void toggleSupport() {
            // Any value other than 1 counts as not liked, so toggling from it gives 1.
            support = isSupport() ? 0 : 1;
        }

        public boolean isAutoLink() {
            return autoLink == 1;
        }

        public TopicImg getFirstImg() {
            return imgs == null || imgs.isEmpty() ? null : imgs.get(0);
        }

        public TopicImg getFirstOriImg() {
            // Without original images the first cut image is used; the result is null only when
            // both lists are null or empty.
            return oriImgs == null || oriImgs.isEmpty() ? getFirstImg() : oriImgs.get(0);
        }

        public String getFirstImgId() {
            TopicImg img = getFirstOriImg();
            // So the id comes from the first original image when there is one, otherwise from the
            // first cut one, otherwise null.
            return img == null ? null : img.id;
        }

        public UserInfo getUserInfo() {
            // Each call builds a new UserInfo, so changing it does not change the topic.
            UserInfo info = new UserInfo(userId, udid, userName, userIcon, gender);
            info.city = city;
            return info;
        }
    }

    public static class TopicImg implements Serializable {
        public String id;
        public String sUrl;
        public String lUrl;
    }

    public static class Reply implements Serializable {
        public int id;
        public long userId;
        public String udid;
        public String userName;
        public String userIcon;
        public int gender;
        public String city;
        public String content;
        public long time;
        public long atUserId;
        public String atUdid;
        public String atUserName;
        /** 0 when it answers the topic itself. */
        public int replyId;
        public int autoLink;

        public boolean isReplyTopic() {
            return replyId == 0;
        }

        public boolean isAutoLink() {
            return autoLink == 1;
        }

        public UserInfo getUserInfo() {
            UserInfo info = new UserInfo(userId, udid, userName, userIcon, gender);
            info.city = city;
            return info;
        }

        public UserInfo getAtUserInfo() {
            // Only the id, udid and name of the user replied to are known; the other fields stay
            // empty.
            return new UserInfo(atUserId, atUdid, atUserName);
        }
    }

    public static class Notice implements Serializable {
        public int id;
        public String content;
        public String url;
    }

    /**
     * The entry to the hot topics placed in the list.
     */
    public static class HotCommentNav implements Serializable {
    }
}
