package com.fennelin.ps.lockscreen.bean;

import java.io.Serializable;

/**
 * Unread counts handed to the message centre: reply notifications and likes.
 */
public class MsgNewNum implements Serializable {
    public int unReadNotificationNum;
    public int unReadSupportNum;

    public MsgNewNum(int unReadNotificationNum, int unReadSupportNum) {
        this.unReadNotificationNum = unReadNotificationNum;
        this.unReadSupportNum = unReadSupportNum;
    }
}
