/*
 * Text view holding a gender code: setGender clamps the code and shows its label, and a click
 * opens a two-item dialog whose choice is written back through setGender.
 */
package com.fennelin.ps.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 性别选择：点击后在对话框里选公或母。0 表示未选择，1 公，2 母
 */
public class SelectGenderView extends TextView implements View.OnClickListener {
    private static final String[] LABELS = {"请选择", "公", "母"};
    private int gender;

    public SelectGenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGender(0);
        setOnClickListener(this);
    }

    public void setGender(int gender) {
        // Anything outside 1..2, such as -1 or 3, becomes 0 and shows LABELS[0].
        this.gender = gender > 0 && gender < LABELS.length ? gender : 0;
        setText(LABELS[this.gender]);
    }

    public int getGender() {
        return gender;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(getContext()).setItems(new String[]{LABELS[1], LABELS[2]},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog lists only LABELS[1] and LABELS[2], so index 0 or 1 becomes
                        // gender 1 or 2.
                        setGender(which + 1);
                    }
                }).show();
    }
}
