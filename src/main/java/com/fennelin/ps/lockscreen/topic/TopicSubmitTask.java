/*
 * Deletes a topic by id in the background while a progress dialog is shown, then reports to a
 * TopicSubmitCallback. onPreExecute shows the dialog on the task's activity, and doInBackground
 * calls SocialApi.deleteTopic. handleResult dismisses the dialog and, if the activity is still
 * available, calls onSuccess or onFailed with the HTTP status and response.
 */
package com.fennelin.ps.lockscreen.topic;

import android.app.ProgressDialog;
import android.content.Context;

import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ps.lockscreen.task.ActivityApiTask;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.request.SocialApi;
import com.fennelin.ps.lockscreen.util.ResultCode;

public class TopicSubmitTask extends ActivityApiTask {

    private SocialApi api = new SocialApi();
    private TopicSubmitCallback callback;
    private int topicId;
    /**
     * Set in onPreExecute and dismissed in handleResult; handleResult relies on onPreExecute
     * having run first.
     */
    private ProgressDialog progressDialog;

    public interface TopicSubmitCallback {
        void onSuccess();

        void onFailed(RequestStatus requestStatus, CommonResponse response);
    }

    public TopicSubmitTask(Context context, TopicSubmitCallback topicSubmitCallback, int topicId) {
        super(context);
        this.topicId = topicId;
        this.callback = topicSubmitCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This four-argument ProgressDialog.show gives an indeterminate dialog that the user
        // cannot cancel.
        progressDialog = ProgressDialog.show(getActivity(), "", "正在提交数据,请稍等...", true);
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return submit((String[]) objects);
    }

    @Override
    public void onPostExecute(Object result) {
        handleResult((CommonResponse) result);
    }

    public CommonResponse submit(String... params) {
        return api.deleteTopic(topicId);
    }

    public void handleResult(CommonResponse response) {
        super.onPostExecute(response);
        // The dialog is dismissed before the activity check, so it closes even when no callback
        // follows.
        progressDialog.dismiss();
        if (getActivity() != null) {
            // The callback passed to the constructor must be non-null; it is called without a
            // check.
            if (api.http.status == RequestStatus.OK && response != null && ResultCode.isOk(response.status)) {
                this.callback.onSuccess();
            } else {
                this.callback.onFailed(api.http.status, response);
            }
        }
    }
}
