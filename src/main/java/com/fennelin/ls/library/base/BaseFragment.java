/*
 * Fragment base class whose helpers all go through the host activity. It offers a back-key hook
 * for subclasses, a check on whether an AsyncTask is still active, a toast shown only while
 * attached, and hiding the soft keyboard from whichever view has focus.
 */
package com.fennelin.ls.library.base;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fennelin.ps.lockscreen.util.TaskUtil;
import com.fennelin.ps.lockscreen.util.ToastUtil;

/**
 * Fragment 基类
 */
public class BaseFragment extends Fragment {

    /** 返回 true 表示已处理返回键 */
    public boolean interceptBackPressed() {
        // By default the back key is reported as unhandled; a subclass returns true when it
        // consumes it.
        return false;
    }

    public boolean isTaskRunning(AsyncTask<?, ?, ?> task) {
        return TaskUtil.isTaskActive(task);
    }

    public void showToast(String msg) {
        Activity activity = getActivity();
        if (activity != null) {
            ToastUtil.showToast(msg, activity);
        }
    }

    protected void hideSoftInput() {
        Activity activity = getActivity();
        // A detached fragment has no activity, so it has no keyboard to hide.
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The focused view's window token names the window whose keyboard is closed.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
