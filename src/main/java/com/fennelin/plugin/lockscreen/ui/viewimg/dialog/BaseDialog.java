/*
 * Base for dialogs that build their own content: onCreate installs the view from createContentView
 * and ignores touches outside the dialog. show sizes the window from the dlg_width and dlg_height
 * dimensions.
 */
package com.fennelin.plugin.lockscreen.ui.viewimg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fennelin.plugin.lockscreen.R;

/**
 * 自定义Dialog的基类
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context, int resId) {
        super(context, resId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(createContentView());
        setCanceledOnTouchOutside(false);
    }

    protected abstract View createContentView();

    protected void setDialogSize() {
        getWindow()
                .setLayout((int) getContext().getResources().getDimension(R.dimen.dlg_width),
                        (int) getContext().getResources().getDimension(R.dimen.dlg_height));
    }

    @Override
    public void show() {
        // Sizing runs right after showing, so subclasses change the window size only by overriding
        // setDialogSize.
        super.show();
        setDialogSize();
    }
}
