package com.fennelin.ps.lockscreen.widget;

/**
 * The message centre's unread badges (notifications and supports) and the page it shows.
 */
public interface Counter {

    void setNotificationNum(int count);

    int getCurrentPage();

    void setSupportNum(int count);

    void clearNotificationNum();
}
