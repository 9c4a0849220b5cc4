/*
 * Saves the pet through PetApi on a background thread while a 提交中 loading dialog shows. On the
 * main thread it checks both the HTTP status and the response's result code. Only when both are OK
 * is the pet stored in the prefs, after which a success toast shows and the activity finishes if
 * it is still alive. Otherwise a failure toast reports the status and the response.
 */
package com.fennelin.ps.lockscreen.task.pet;

import android.app.Activity;

import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ls.common.module.bean.social.pet.PetResponse;
import com.fennelin.ps.lockscreen.request.PetApi;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.task.ActivityApiTask;
import com.fennelin.ps.lockscreen.util.LockScreenPrefs;
import com.fennelin.ps.lockscreen.util.ResultCode;
import com.fennelin.ps.lockscreen.util.ToastUtil;

/**
 * Saves the pet. On success the saved pet, with the id the server gave it, is kept in the prefs and
 * the screen closes.
 */
public class PetSubmitTask extends ActivityApiTask {

    private PetApi api = new PetApi();
    private PetResponse.PetInfo pet;

    public PetSubmitTask(Activity activity, PetResponse.PetInfo pet) {
        super(activity);
        this.pet = pet;
        loadingMessage = "提交中";
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return submit((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((CommonResponse) result);
    }

    public CommonResponse submit(String... params) {
        return api.savePet(pet);
    }

    protected void handleResult(CommonResponse response) {
        super.onPostExecute(response);
        Activity activity = getActivity();
        // The HTTP status is tested first, so response.status is read only after an OK request.
        // The prefs are written even if the activity is already gone, so a finished save is not
        // lost.
        if (api.http.status == RequestStatus.OK && ResultCode.isOk(response.status)) {
            LockScreenPrefs.savePetInfo(pet);
            if (activity != null) {
                ToastUtil.showToast("提交成功", activity);
                activity.finish();
            }
        } else if (activity != null) {
            // The failure toast also needs a live activity; when the activity is gone, a failure
            // passes silently.
            ToastUtil.showResponse("提交失败", api.http.status, activity, response);
        }
    }
}
