/*
 * Title bar inflated from the titlebar layout into this FrameLayout. The left and right buttons
 * are TextViews that show either text or a background icon, and setting one form clears the other.
 * Each setter also makes its button visible. The left button's default action finishes the hosting
 * Activity, and getBackButton hands out the view so a caller can attach its own listener instead.
 */
package com.fennelin.plugin.lockscreen.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennelin.plugin.lockscreen.R;

/**
 * 标题栏：左边返回按钮（默认关闭所在的 Activity），中间标题，右边按钮和一个附加按钮。
 * setListener 监听右边按钮，setExtraListener 监听附加按钮
 */
public class TitleBarView extends FrameLayout {
    /**
     * Public so that one shared click listener can tell the right and extra buttons apart through
     * v.getId().
     */
    public static final int ID_RIGHT = R.id.title_right_button;
    public static final int ID_EXTRA = R.id.title_subjoin_button;

    private TextView leftBtn;
    private TextView titleText;
    private TextView rightBtn;
    private ImageView extraBtn;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.titlebar, this);
        leftBtn = (TextView) findViewById(R.id.title_left_button);
        titleText = (TextView) findViewById(R.id.title_text);
        rightBtn = (TextView) findViewById(ID_RIGHT);
        extraBtn = (ImageView) findViewById(ID_EXTRA);
        leftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the context is not itself an Activity, for example a wrapper around one, the
                // tap does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setLeftIcon(int resId) {
        // The text is cleared so old text does not cover the icon drawn as background.
        leftBtn.setText("");
        leftBtn.setBackgroundResource(resId);
        leftBtn.setVisibility(VISIBLE);
    }

    public void setLeftText(String text) {
        // Background 0 removes any icon set earlier, leaving only the text.
        leftBtn.setBackgroundResource(0);
        leftBtn.setText(text);
        leftBtn.setVisibility(VISIBLE);
    }

    public void setRightIcon(int resId) {
        rightBtn.setText("");
        rightBtn.setBackgroundResource(resId);
        rightBtn.setVisibility(VISIBLE);
    }

    public void setRightText(int resId) {
        // Resolves the string and goes through the String overload, so the icon is cleared in the
        // same way.
        setRightText(getResources().getString(resId));
    }

    public void setRightText(String text) {
        rightBtn.setBackgroundResource(0);
        rightBtn.setText(text);
        rightBtn.setVisibility(VISIBLE);
    }

    public void setExtraIcon(int resId) {
        // Unlike the other buttons, the extra icon is set as image content, not as a background.
        extraBtn.setImageResource(resId);
        extraBtn.setVisibility(VISIBLE);
    }

    public void setListener(OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }

    public void setExtraListener(OnClickListener listener) {
        extraBtn.setOnClickListener(listener);
    }

    public TextView getRightBtn() {
        return rightBtn;
    }

    public View getBackButton() {
        return leftBtn;
    }
}
