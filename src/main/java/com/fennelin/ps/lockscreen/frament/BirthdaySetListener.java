package com.fennelin.ps.lockscreen.frament;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class BirthdaySetListener implements DatePickerDialog.OnDateSetListener {
    final EditUserDetailInfoFragment fragment;

    BirthdaySetListener(EditUserDetailInfoFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The view and the user info, when there is one, receive the same formatted string.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months start at 0, so monthOfYear 0 is written as 1.
        String birthday = year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日";
        fragment.birthdayView.setText(birthday);
        if (fragment.userInfo != null) {
            fragment.userInfo.birthday = birthday;
        }
    }
}
