/*
 * Shows the signed-in user's icon, nickname and gender, and lets each one be changed. Every edit
 * takes a fresh editCopy of UserManager's stored UserInfo, changes one field and hands it to save.
 * On success, save redraws the screen from the stored user rather than from the copy. A new icon
 * takes more steps: SelectOneImgAct returns a cropped file path to onActivityResult, ImageManager
 * uploads that file, and the returned url is saved like the other fields. A theme id given to
 * start is applied in onCreate.
 */
package com.fennelin.plugin.lockscreen.ui.setting.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelin.ls.common.event.DataChangeListener;
import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ls.common.module.bean.common.image.UploadImgResponse;
import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ls.common.module.common.image.ImageManager;
import com.fennelin.ls.common.module.common.user.UserManager;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.plugin.lockscreen.base.PluginBaseActivity;
import com.fennelin.ps.lockscreen.act.SelectOneImgAct;
import com.fennelin.ps.lockscreen.image.ImageLoaderProvider;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Edits the current user's icon, nickname and gender. Each change is saved at once through
 * UserManager; the screen shows the stored user again when the save succeeds.
 */
public class UserInfoAct extends PluginBaseActivity implements View.OnClickListener {

    /**
     * Matched in onActivityResult to tell the icon pick apart from other results.
     */
    private static final int REQUEST_CODE_PICK_ICON = 0;

    private ImageView iconView;
    private TextView nameView;
    private TextView genderView;

    public static void start(Context context, int themeId) {
        Intent starter = new Intent(context, UserInfoAct.class);
        starter.putExtra("themeId", themeId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing extra gives -1, and any negative id keeps the default theme.
        int themeId = getIntent().getIntExtra("themeId", -1);
        if (themeId > -1) {
            // The theme is set before super.onCreate because Android needs it in place before any
            // views are created.
            setTheme(themeId);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.plugin_user_info;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        iconView = (ImageView) findViewById(R.id.head_portrait);
        nameView = (TextView) findViewById(R.id.nick_name);
        genderView = (TextView) findViewById(R.id.gender_text);
        findViewById(R.id.modify_head_portrait).setOnClickListener(this);
        findViewById(R.id.modify_nick_name).setOnClickListener(this);
        findViewById(R.id.modify_gender).setOnClickListener(this);
        showUser();
    }

    @Override
    public void onBackAction() {
        finish();
    }

    /**
     * Reads the stored user on every call, so it also reflects updates made by a save.
     */
    private void showUser() {
        UserInfo user = UserManager.getInstance().getUserInfo();
        ImageLoaderProvider.getLoader().display(user.userIcon, iconView);
        nameView.setText(user.userName);
        // gender is used as an index into gender_entries, e.g. 0 shows the first entry, so it must
        // lie within that array.
        genderView.setText(getResources().getStringArray(R.array.gender_entries)[user.gender]);
    }

    /**
     * A copy of the stored user, so a failed save leaves the stored one as it was.
     */
    private UserInfo editCopy() {
        UserInfo copy = new UserInfo();
        copy.updateAllField(UserManager.getInstance().getUserInfo());
        return copy;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_head_portrait:
                Intent intent = new Intent(this, SelectOneImgAct.class);
                intent.putExtra("getImgType", 1);
                startActivityForResult(intent, REQUEST_CODE_PICK_ICON);
                break;
            case R.id.modify_nick_name:
                // Inflated with no parent because the dialog hosts it.
                final View nameLayout = getLayoutInflater().inflate(R.layout.plugin_user_nick_name, null);
                final EditText nameInput = (EditText) nameLayout.findViewById(R.id.editText1);
                // The input starts with the name shown on screen.
                nameInput.setText(nameView.getText());
                new AlertDialog.Builder(this).setView(nameLayout)
                        .setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String name = nameInput.getText().toString().trim();
                                // A name of only spaces trims to empty and is rejected; the
                                // positive button has already closed the dialog, so the user must
                                // open it again.
                                if (TextUtils.isEmpty(name)) {
                                    showToastShort("昵称不能为空");
                                    return;
                                }
                                UserInfo user = editCopy();
                                user.userName = name;
                                save(user);
                            }
                        }).show();
                break;
            case R.id.modify_gender:
                new AlertDialog.Builder(this).setSingleChoiceItems(R.array.gender_entries,
                        UserManager.getInstance().getUserInfo().gender, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog closes on the first tap, so one tap both picks and
                                // saves; the tapped row index becomes the gender.
                                dialog.dismiss();
                                UserInfo user = editCopy();
                                user.gender = which;
                                save(user);
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no data changes nothing.
        if (requestCode == REQUEST_CODE_PICK_ICON && resultCode == RESULT_OK && data != null) {
            final String path = data.getStringExtra("cutFilePath");
            ArrayList<String> paths = new ArrayList<String>(1);
            paths.add(path);
            // uploadImages fills this map keyed by the local path, so onSuccess looks the result
            // up by that same path.
            final HashMap<String, UploadImgResponse.OneImgUploadResponse> uploaded = new HashMap<String, UploadImgResponse.OneImgUploadResponse>(1);
            ImageManager.getInstance().uploadImages(paths, 0, uploaded, new RequestCallback() {
                @Override
                public void onSuccess(Object data) {
                    UploadImgResponse.OneImgUploadResponse img = uploaded.get(path);
                    // A success call that left no entry for the path is treated as a failed
                    // upload.
                    if (img == null) {
                        showToastShort("上传失败");
                        return;
                    }
                    UserInfo user = editCopy();
                    user.userIcon = img.url;
                    save(user);
                }

                @Override
                public void onFailure(DataChangeListener event) {
                    // The server's error message is appended to the toast.
                    showToastShort("上传失败" + event.getError().message);
                }
            });
        }
    }

    private void save(UserInfo user) {
        // The copy is sent as the new user; the screen is redrawn only on success, so a failure
        // leaves the old values showing.
        UserManager.getInstance().updateUserInfo(user, new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                showUser();
                showToastShort("设置成功");
            }

            @Override
            public void onFailure(DataChangeListener event) {
                showToastShort("设置失败" + event.getError().message);
            }
        });
    }
}
