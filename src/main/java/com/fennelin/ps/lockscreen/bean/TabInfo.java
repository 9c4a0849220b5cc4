/*
 * Holds the Fragment class of one tab; args is always null, since the only constructor sets it
 * that way.
 */
package com.fennelin.ps.lockscreen.bean;

import android.os.Bundle;

/**
 * 首页一个标签页：Fragment 类及其参数
 */
public class TabInfo {
    public final Class<?> clss;
    public final Bundle args;

    public TabInfo(Class<?> clss) {
        this.clss = clss;
        this.args = null;
    }
}
