package com.fennelin.ps.lockscreen.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * A request made for an activity: shows loadingMessage in a progress dialog while it runs (when
 * set), and getActivity() is null once the activity is gone.
 */
public abstract class ActivityApiTask extends ApiTask {

    protected String loadingMessage;
    private WeakReference<Context> contextRef;
    private ProgressDialog loadingDialog;

    public ActivityApiTask(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    public Activity getActivity() {
        Context context = contextRef.get();
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            return (Activity) context;
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        Activity activity = getActivity();
        if (loadingMessage != null && activity != null) {
            loadingDialog = ProgressDialog.show(activity, "", loadingMessage, true, false);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (loadingDialog != null) {
            if (getActivity() != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }
}
