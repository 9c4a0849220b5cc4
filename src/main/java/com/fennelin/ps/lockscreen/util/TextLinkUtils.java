/*
 * Turns the text in a TextView that matches mask into links, and sets LinkMovementMethod so taps
 * on those links are handled.
 */
package com.fennelin.ps.lockscreen.util;

import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * 文本中的网址、电话等变成可点击的链接
 */
public class TextLinkUtils {

    /**
     * mask 取 Linkify 的常量，如 Linkify.ALL（15）
     */
    public static void addLinks(TextView view, int mask) {
        Linkify.addLinks(view, mask);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
