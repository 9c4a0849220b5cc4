/*
 * Builds every server endpoint once, from the HOST and UPLOAD_IMG_HOST entries of AppConfig;
 * callers append the query parameters. The constants are computed when the class is first touched,
 * so AppConfig.init must have run by then, or the URLs start with "null".
 */
package com.fennelin.ls.common.config;

import com.fennelin.ls.common.AppConfig;

/**
 * The server's URLs: the HOST of the config plus a path, with no query (the parameters that
 * follow start with '?'). Images go up to UPLOAD_IMG_HOST.
 */
public class ApiUrls {
    /**
     * Read a single time; changing the configuration later does not change any of these URLs.
     */
    public static final String HOST = AppConfig.getString("HOST");
    public static final String UPLOAD_IMG_HOST = AppConfig.getString("UPLOAD_IMG_HOST");

    public static final String TOPIC_LIST = HOST + "/social/topic/list";
    public static final String HOT_TOPIC_LIST = HOST + "/social/topic/hot";
    /** The topics of one user. */
    public static final String JOINED_TOPIC_LIST = HOST + "/social/topic/joined";
    public static final String POST_TOPIC = HOST + "/social/topic/post";
    public static final String DELETE_TOPIC = HOST + "/social/topic/delete";
    public static final String SUPPORT_TOPIC = HOST + "/social/topic/support";
    public static final String CANCEL_SUPPORT_TOPIC = HOST + "/social/topic/unsupport";
    public static final String SUPPORT_LIST = HOST + "/social/support/list";

    public static final String REPLY_LIST = HOST + "/social/reply/list";
    public static final String ARTICLE_REPLY_LIST = HOST + "/social/reply/article";
    public static final String POST_REPLY = HOST + "/social/reply/post";
    public static final String NEW_REPLIES = HOST + "/social/reply/new";
    /**
     * Marking replies read goes to the common info path, not to a reply path.
     */
    public static final String MARK_REPLIES_READ = HOST + "/social/common/info";

    public static final String PRIVATE_LETTERS = HOST + "/social/letter/list";
    public static final String CHAT_MESSAGES = HOST + "/social/letter/chat";
    public static final String SEND_PRIVATE_LETTER = HOST + "/social/letter/send";

    public static final String SAVE_PET = HOST + "/social/pet/save";

    public static final String USER_INFO = HOST + "/user/info";
    public static final String UPDATE_USER_INFO = HOST + "/user/update";

    /**
     * Only the upload goes to the separate upload host; REPORT_IMG and the rest use HOST.
     */
    public static final String UPLOAD_IMG = UPLOAD_IMG_HOST + "/img/upload";
    public static final String REPORT_IMG = HOST + "/img/report";

    public static final String COMMON_DATA = HOST + "/common/data";
    public static final String WEATHER = HOST + "/common/weather";

    /** The sdk's share report. */
    public static final String SDK_SHARE = HOST + "/sdk/share";
}
