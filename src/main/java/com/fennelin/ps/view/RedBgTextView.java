/*
 * Badge view: both constructors center the text and start hidden, and setNumber picks a background
 * size and caps the text, falling back to clearNumber for zero or negative counts.
 */
package com.fennelin.ps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.fennelin.plugin.lockscreen.R;

/**
 * 红底数字角标，数目为 0 时隐藏
 */
public class RedBgTextView extends TextView {

    public RedBgTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        clearNumber();
    }

    public RedBgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        clearNumber();
    }

    public void setNumber(int number) {
        if (number <= 0) {
            clearNumber();
            return;
        }
        // 一位数用圆点，两位以上用长条
        setBackgroundResource(number < 10 ? R.drawable.msg_red_dot_one : R.drawable.msg_red_dot_two);
        // For example, 7 shows the one-digit dot with "7", 42 the wide shape with "42", and 150
        // the wide shape with "99+".
        setText(number > 99 ? "99+" : String.valueOf(number));
        setVisibility(VISIBLE);
    }

    public void clearNumber() {
        setText("");
        setVisibility(GONE);
    }
}
