/*
 * Shows short toasts and turns request outcomes into messages of the form "request name,message".
 * A toast is skipped when the context is an activity that is finishing. showResultCode and
 * showResponse both go through showResultWithFallback. That method prefers the message of a non-OK
 * RequestStatus and otherwise maps the status code through ResultCode.fromCode.
 */
package com.fennelin.ps.lockscreen.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ps.lockscreen.request.RequestStatus;

public class ToastUtil {
    public static void showToast(String msg, Context context) {
        // A context that is not an Activity always gets the toast.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }


    public static void showResultCode(String requestName, RequestStatus requestStatus, int status, Context context) {
        showResultWithFallback(requestName, requestStatus, status, context, null);
    }

    public static void showResponse(String requestName, RequestStatus requestStatus, Context context, CommonResponse response) {
        if (response != null) {
            showResultWithFallback(requestName, requestStatus, response.status, context, response.msg);
        } else {
            // A null response is treated as ERROR with an empty fallback.
            showResultWithFallback(requestName, requestStatus, ResultCode.ERROR.code, context, "");
        }
    }

    public static void showResultWithFallback(String requestName, RequestStatus requestStatus, int status, Context context, String fallback) {
        // A null requestStatus is treated like OK, so the status code decides the message.
        if (requestStatus != null && requestStatus != RequestStatus.OK) {
            showToast(requestName + "," + requestStatus.message, context);
        } else {
            // For example, requestName "save" with status 100002 shows "save,用户名重复".
            ResultCode resultCode = ResultCode.fromCode(status);
            if (resultCode != null) {
                showToast(requestName + "," + resultCode.message, context);
            } else {
                if (!TextUtils.isEmpty(fallback)) {
                    showToast(fallback, context);
                } else {
                    showToast(requestName + "," + ResultCode.ERROR.message, context);
                }
            }
        }
    }
}
