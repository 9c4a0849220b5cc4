/*
 * Edits the current profile's detail fields: birthday, constellation, blood type, summary and
 * hobby. onCreate takes the UserInfo from the "INFO" argument. initViews binds the views and, when
 * a UserInfo was given, fills them, mapping the stored strings to spinner positions through the
 * string arrays. Tapping the birthday row opens a date picker that reports to BirthdaySetListener.
 * The title bar's finish button goes to SaveInfoClickListener. Both listeners are given this
 * fragment.
 */
package com.fennelin.ps.lockscreen.frament;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.plugin.lockscreen.base.PluginBaseFragment;
import com.fennelin.plugin.lockscreen.widget.TitleBarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EditUserDetailInfoFragment extends PluginBaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Created with the fragment, so it already exists when initViews attaches it to the title bar.
     */
    View.OnClickListener clickListener = new SaveInfoClickListener(this);

    EditText summaryInput;
    EditText hobbyInput;
    UserInfo userInfo;
    Spinner bloodTypeSpinner;
    Spinner constellationSpinner;
    TextView birthdayView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null; a missing "INFO" entry leaves userInfo null, and the
        // views keep their layout defaults.
        userInfo = (UserInfo) getArguments().get("INFO");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.edit_user_detail_info;
    }

    @Override
    protected void initViews() {
        TitleBarView titleBarView = (TitleBarView) findView(R.id.title);
        titleBarView.setTitle(R.string.edit_info);
        titleBarView.setLeftIcon(R.drawable.title_btn_back);
        titleBarView.setRightText(R.string.finish);
        titleBarView.setListener(clickListener);

        // Only the birthday row uses this fragment as its click listener; onClick handles no other
        // id.
        findView(R.id.birthdayBar).setOnClickListener(this);
        birthdayView = (TextView) findView(R.id.birthdayVal);
        constellationSpinner = (Spinner) findView(R.id.constellctionVal);
        bloodTypeSpinner = (Spinner) findView(R.id.bloodTypeVal);
        summaryInput = (EditText) findView(R.id.summaryVal);
        hobbyInput = (EditText) findView(R.id.hobbyLableVal);

        if (userInfo != null) {
            birthdayView.setText(userInfo.birthday);
            // A stored value that is not in the array selects position 0, the first entry.
            constellationSpinner.setSelection(findArrayIndex(R.array.constellctions, userInfo.horoscope));
            bloodTypeSpinner.setSelection(findArrayIndex(R.array.bloodTypes, userInfo.bloodType));
            summaryInput.setText(userInfo.introduction);
            hobbyInput.setText(userInfo.interested);
        }
    }

    /**
     * Linear search for an exact, case-sensitive match. It returns the first index that matches,
     * for example 2 when value equals entries[2]. A null or empty value, or one with no match,
     * returns 0, which cannot be told apart from a real match at the first entry.
     */
    private int findArrayIndex(int arrayRes, String value) {
        if (!TextUtils.isEmpty(value)) {
            String[] entries = getResources().getStringArray(arrayRes);
            for (int i = 0; i < entries.length; i++) {
                if (value.equals(entries[i])) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Both callbacks are empty, and initViews never registers this fragment on either spinner.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.birthdayBar:

                Calendar calendar = Calendar.getInstance();

                try {
                    // The seed comes from userInfo.birthday, not from the text currently in
                    // birthdayView. For example, "1990年05月20日" parses to 20 May 1990, and
                    // Calendar.MONTH then yields 4 because it counts from zero.
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.birthday)) {
                        calendar.setTime(new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).parse(userInfo.birthday));
                    }
                } catch (ParseException e) {
                    // Text that does not match the pattern is only printed, and the picker opens
                    // on today's date.
                    e.printStackTrace();
                }

                // DatePickerDialog also takes a zero-based month, so the Calendar fields are
                // passed unchanged.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new BirthdaySetListener(this),
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
        }
    }
}
