/*
 * Dialog that keeps a fixed frame from dlg_select_listview, with a title above a container. The
 * overridden setContentView places the caller's view inside that container instead of replacing
 * the whole layout. initWindow sizes and centres the window, and is a separate call the owner
 * makes.
 */
package com.fennelin.plugin.lockscreen.ui.setting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennelin.plugin.lockscreen.R;

/**
 * 带标题的选择对话框，setContentView 传入的 View 放在标题下方
 */
public final class ChooserDialog extends Dialog {

    private TextView titleText;
    private ViewGroup container;

    public ChooserDialog(Context context) {
        super(context, R.style.dialog);
        // super is called here because this class's own setContentView only fills the container,
        // which exists only after this layout is set.
        super.setContentView(R.layout.dlg_select_listview);
        titleText = (TextView) findViewById(R.id.title);
        container = (ViewGroup) findViewById(R.id.container);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    @Override
    public void setContentView(View view) {
        // Earlier content is removed, so each call shows only the latest view.
        container.removeAllViews();
        container.addView(view);
    }

    /**
     * 对话框宽度取 dlg_width，居中显示
     */
    public void initWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = getContext().getResources().getDimensionPixelSize(R.dimen.dlg_width);
        // The height follows the content while the width is fixed.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }
}
