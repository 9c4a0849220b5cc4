package com.fennelin.ps.lockscreen.widget;

/**
 * Count holder with an upper bound set through setMax.
 */
public interface Counter {

    void setCount(int count);

    int getCurrentPage();

    void setMax(int max);

    void reset();
}
