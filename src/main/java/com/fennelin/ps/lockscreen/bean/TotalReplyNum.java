/*
 * Carries a single reply count in a public int field.
 */
package com.fennelin.ps.lockscreen.bean;

public class TotalReplyNum {
    public int replyNum;
}
