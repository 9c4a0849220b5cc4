package com.fennelin.ls.common.module;

import com.fennelin.ls.common.error.LoadError;

/**
 * Callback of a data load: start, success (with the loaded object) or error, then end.
 */
public interface DataCallback {

    void onLoadStart();

    void onLoadSuccess(Object data);

    void onLoadError(LoadError error);

    void onLoadEnd();
}
