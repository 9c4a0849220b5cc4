/*
 * Shows a progress dialog while a user-info update runs and reports the result back through the
 * SaveInfoClickListener that created it. Success shows a toast and closes the activity, failure
 * shows the error message, and onFinish clears the owner's pending flag so the next click can send
 * again.
 */
package com.fennelin.ps.lockscreen.frament;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

import com.fennelin.ls.common.event.DataChangeListener;
import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ps.lockscreen.util.KeyboardUtil;
import com.fennelin.ps.lockscreen.util.ToastUtil;

class SaveInfoCallback extends RequestCallback {
    final SaveInfoClickListener owner;

    SaveInfoCallback(SaveInfoClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        // Stored on the owner so that onFinish can dismiss it; the last argument makes the dialog
        // non-cancelable by the user.
        owner.progressDialog = ProgressDialog.show(owner.fragment.context, "", "修改中", true, false);
    }

    @Override
    public void onSuccess(Object data) {
        showToast("设置成功");
        FragmentActivity activity = owner.fragment.getActivity();
        // The activity may be gone or finishing when the response arrives, and then both the
        // keyboard and finish calls are skipped.
        if (activity != null && !activity.isFinishing()) {
            KeyboardUtil.hideKeyboard(activity);
            activity.finish();
        }
    }

    private void showToast(String msg) {
        FragmentActivity activity = owner.fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            ToastUtil.showToast(msg, activity);
        }
    }

    @Override
    public void onFailure(DataChangeListener event) {
        showToast("设置失败" + event.getError().message);
    }

    @Override
    public void onFinish() {
        owner.pending = false;
        if (owner.progressDialog != null) owner.progressDialog.dismiss();
    }
}
