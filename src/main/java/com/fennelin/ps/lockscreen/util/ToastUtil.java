package com.fennelin.ps.lockscreen.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ps.lockscreen.request.RequestStatus;

public class ToastUtil {
    public static void showToast(String msg, Context context) {
        // Skipped only for a finishing Activity. Any other context, such as the application,
        // always toasts.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }


    public static void showResultCode(String requestName, RequestStatus rs, int status, Context context) {
        showResultWithFallback(requestName, rs, status, context, null);
    }

    /**
     * A null response is reported with ERROR's code and empty fallback text.
     */
    public static void showResponse(String requestName, RequestStatus rs, Context context, CommonResponse response) {
        if (response != null) {
            showResultWithFallback(requestName, rs, response.status, context, response.msg);
        } else {
            showResultWithFallback(requestName, rs, ResultCode.ERROR.code, context, "");
        }
    }

    public static void showResultWithFallback(String requestName, RequestStatus rs, int status, Context context, String fallback) {
        // A non-OK request status wins over the server status code.
        if (rs != null && rs != RequestStatus.OK) {
            showToast(requestName + "," + rs.message, context);
        } else {
            // fromCode never returns null, so unknown codes show ERROR's message.
            ResultCode rc = ResultCode.fromCode(status);
            if (rc != null) {
                showToast(requestName + "," + rc.message, context);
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
