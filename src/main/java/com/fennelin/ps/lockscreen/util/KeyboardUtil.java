/*
 * Shows or hides the soft keyboard through InputMethodManager, for one EditText or for whatever
 * view has focus in an activity.
 */
package com.fennelin.ps.lockscreen.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {

    public static void showKeyboard(EditText editText, Context context) {
        // The field gets focus first, because showSoftInput works on the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideKeyboard(Activity activity) {
        // When no view has focus there is nothing to hide, and the method returns without doing
        // anything.
        View view = activity.getCurrentFocus();
        if (view != null) {
            // Focus is cleared before hiding, and the window token is then taken from the same
            // view.
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
