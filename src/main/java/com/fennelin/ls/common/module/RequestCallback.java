package com.fennelin.ls.common.module;

import com.fennelin.ls.common.event.DataChangeListener;

/**
 * Callback of a request made by the managers: onStart, then onSuccess or onFailure(event), then
 * onFinish, all on the main thread. Every method is empty by default; the failure hooks pass the
 * event on (onFailure(event) -> onError(event) -> onFailure()), so a subclass hears of a failure
 * whichever of them it overrides.
 */
public abstract class RequestCallback {

    public void onStart() {
    }

    public void onSuccess(Object data) {
    }

    public void onFailure(DataChangeListener event) {
        onError(event);
    }

    public void onError(DataChangeListener event) {
        onFailure();
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
