package com.fennelin.ls.common.module;

/**
 * Told when a user's data has loaded, or that it failed.
 */
public interface ImgDataListener {

    void loadFinished(Object data);

    void loadFaile();
}
