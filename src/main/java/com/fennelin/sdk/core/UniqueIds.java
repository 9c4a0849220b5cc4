/*
 * Returns a random UUID string: 36 characters including hyphens.
 */
package com.fennelin.sdk.core;

import java.util.UUID;

/**
 * 生成唯一ID
 */
public class UniqueIds {

    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
