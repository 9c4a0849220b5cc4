/*
 * Caps an EditText at maxLength characters and reports the remaining count to an optional listener
 * after every edit.
 */
package com.fennelin.ps.lockscreen.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaxLengthWatcher implements TextWatcher {

    // 设置最大字数
    private int maxLength;
    // 编辑框
    private EditText editText;

    public interface CountListener {
        public void onCountChanged(int restCount);
    }

    CountListener listener;

    public MaxLengthWatcher(EditText editText, int maxLength, CountListener listener) {
        this.editText = editText;
        this.maxLength = maxLength;
        this.listener = listener;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Reported before truncation, so it can be negative: with maxLength 140 and 143 characters
        // the listener first gets -3; the setText below re-enters this method, which then reports
        // 0 and stops.
        int restCount = maxLength - s.length();
        String text = s.toString();
        if (listener != null) {
            listener.onCountChanged(restCount);
        }
        if (text.length() > maxLength) {
            editText.setText(text.substring(0, maxLength));
            // Puts the caret at the end of the truncated text.
            editText.setSelection(maxLength);
        }
    }
}
