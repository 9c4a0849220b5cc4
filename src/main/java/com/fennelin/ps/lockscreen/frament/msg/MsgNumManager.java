package com.fennelin.ps.lockscreen.frament.msg;

/**
 * Unread counts as the message centre leaves them; the topic list reads them back on return.
 */
public class MsgNumManager {
    private static final MsgNumManager instance = new MsgNumManager();

    private int reminderNum;
    private int supportNum;

    public static MsgNumManager getInstance() {
        return instance;
    }

    public void setUnreadNum(int reminderNum, int supportNum) {
        this.reminderNum = reminderNum;
        this.supportNum = supportNum;
    }

    public int getReminderNum() {
        return reminderNum;
    }

    public int getSupportNum() {
        return supportNum;
    }
}
