/*
 * Gives activities shared helpers: short and long toasts, adding a fragment to a container in one
 * call, and asking TaskUtil whether an AsyncTask is still running.
 */
package android.support.v4.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.fennelin.ps.lockscreen.util.TaskUtil;
import com.fennelin.ps.lockscreen.util.ToastUtil;

/**
 * 项目自己的 Activity 基类（放在 support 包内）。不设置布局，由子类自己 setContentView
 */
public class BaseActivity extends FragmentActivity {

    public void showToastShort(String msg) {
        ToastUtil.showToast(msg, this);
    }

    public void showToastLong(String msg) {
        if (!isFinishing()) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T addFragment(Class<T> fragmentClass, int containerId, Bundle args) {
        // The fragment is built by class name with args as its arguments; commit() only schedules
        // the add, so the returned fragment may not be attached yet.
        T fragment = (T) Fragment.instantiate(this, fragmentClass.getName(), args);
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
        return fragment;
    }

    public boolean taskIsActive(AsyncTask<?, ?, ?> task) {
        return TaskUtil.isTaskActive(task);
    }
}
