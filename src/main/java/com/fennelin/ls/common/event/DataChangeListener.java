package com.fennelin.ls.common.event;

import com.fennelin.ls.common.error.LoadError;

/**
 * The failure event a request hands to RequestCallback: carries the LoadError.
 */
public class DataChangeListener {
    private final LoadError error;

    public DataChangeListener(LoadError error) {
        this.error = error;
    }

    public LoadError getError() {
        return error;
    }
}
