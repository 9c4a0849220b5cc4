/*
 * Full-screen dialog listing the strings of a string-array resource. Tapping a row dismisses it
 * and forwards that row's position to the caller's listener, and tapping the backdrop cancels it.
 * Its onCreate replaces the base one without calling it, so only the content view is set there.
 * Its setDialogSize makes show stretch the window to match the parent in both directions.
 */
package com.fennelin.plugin.lockscreen.ui.viewimg.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennelin.plugin.lockscreen.R;

/***
 * 一组可选择项的Dialog
 */
public class OptionsDialog extends BaseDialog implements OnClickListener, OnItemClickListener {

    /**
     * Receives row clicks after dismissal; the position equals the index in the string array, e.g.
     * the second string arrives as 1.
     */
    private OnItemClickListener itemClickListener;
    private int optionsResId;

    public OptionsDialog(Context context, OnItemClickListener itemClickListener, int optionsResId) {
        super(context, R.style.dialog_transparent_40_balck);
        this.itemClickListener = itemClickListener;
        this.optionsResId = optionsResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(createContentView());
    }

    @Override
    protected View createContentView() {
        View inflate = getLayoutInflater().inflate(R.layout.dlg_select_listview, null);
        // Taps on list rows go to the row listener, so only taps on the root view outside the list
        // reach onClick and cancel.
        inflate.setOnClickListener(this);
        ListView itemLv = (ListView) inflate.findViewById(R.id.itemLv);
        String[] options = getContext().getResources().getStringArray(optionsResId);
        itemLv.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.dlg_select_item, R.id.oneTxt, options));
        itemLv.setOnItemClickListener(this);
        return inflate;
    }

    @Override
    protected void setDialogSize() {
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog closes first, and the listener then gets the unchanged parent, view, position
        // and id.
        dismiss();
        itemClickListener.onItemClick(parent, view, position, id);

    }

    @Override
    public void onClick(View v) {
        // cancel rather than dismiss, so the tap counts as the user backing out.
        cancel();
    }
}
