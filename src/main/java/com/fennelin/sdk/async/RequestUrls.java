/*
 * Builds report URLs on top of the ApiUrls endpoints.
 */
package com.fennelin.sdk.async;

import android.content.Context;

import com.fennelin.ls.common.config.ApiUrls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 上报地址
 */
public class RequestUrls {

    /**
     * 分享上报地址，json 编码后放在参数 data 里
     */
    public static String buildShareUrl(Context ctx, String json) {
        try {
            // The whole JSON rides in one query parameter; URLEncoder uses form encoding, so
            // {"a":1} becomes %7B%22a%22%3A1%7D and spaces become plus signs.
            return ApiUrls.SDK_SHARE + "?data=" + URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
