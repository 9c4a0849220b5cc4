package com.fennelin.ls.common.util;

/**
 * 服务端用 int 表示布尔值：1 为真
 */
public class BooleanUtil {
    public static boolean isTrue(int value) {
        return value == 1;
    }
}
