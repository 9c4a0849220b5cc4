package com.fennelin.sdk.share;

/**
 * 分享记录的网络类型，默认 text
 */
enum ContentType {
    text
}
