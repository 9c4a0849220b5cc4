/*
 * One-to-one letter screen with a given user, made of a message list fragment, a text box and a
 * send button. Sending starts a SendLetterTask unless the text is empty or a previous send is
 * still active. On success, onSendResult appends the sent letter to the list.
 */
package com.fennelin.ps.lockscreen.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ls.common.module.bean.common.usercenter.UserInfo;
import com.fennelin.ls.common.module.bean.social.msg.One2OneChatResponse;
import com.fennelin.ls.common.module.common.user.UserManager;
import com.fennelin.plugin.lockscreen.widget.TitleBarView;
import com.fennelin.ps.lockscreen.frament.msg.MsgOne2OnePrivateLetterFrag;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.task.letter.SendLetterTask;
import com.fennelin.ps.lockscreen.util.ResultCode;
import com.fennelin.ps.lockscreen.util.ToastUtil;

/**
 * 私信页面
 */
public class MsgOne2OneLetterAct extends AbsActivity implements View.OnClickListener, SendLetterTask.Callback {
	/**
	 * Unlike selfUser, this field is package-visible. It is set from the "userInfo" extra, which
	 * must be present.
	 */
	UserInfo chatUser;
	private UserInfo selfUser;
	private MsgOne2OnePrivateLetterFrag chatFragment;
	private EditText inputView;
	private SendLetterTask sendTask;

	@Override
	public int getLayoutId() {
		return R.layout.msg_chat_act;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		chatUser = (UserInfo) getIntent().getExtras().getSerializable("userInfo");
		// The current user is read once here. Its userId becomes the sender of each letter added
		// after a successful send.
		selfUser = UserManager.getInstance().getUserInfo();
		initViews();
	}

	private void initViews() {
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.title);
		titleBar.setTitle(chatUser.userName);
		titleBar.setLeftIcon(R.drawable.title_btn_back);
		titleBar.setRightIcon(R.drawable.topic_btn_user_icon);
		titleBar.setListener(new LetterActClickListener(this));

		// The fragment receives the same extras, including the "userInfo" entry.
		chatFragment = addFragment(MsgOne2OnePrivateLetterFrag.class, R.id.msg_chat_content, getIntent().getExtras());
		inputView = (EditText) findViewById(R.id.commmentTxt);
		findViewById(R.id.send).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.send:
				String content = inputView.getText().toString();
				if (TextUtils.isEmpty(content)) {
					showToastShort("内容不能为空!");
				} else if (taskIsActive(sendTask)) {
					showToastShort("执行中");
				} else {
					// The text is captured in the task, so later edits to the field do not change
					// what is sent.
					sendTask = new SendLetterTask(this, this, chatUser.userId, content);
					sendTask.start(new String[0]);
				}
				break;
		}
	}

	@Override
	public void onSendResult(CommonResponse response, RequestStatus status) {
		// A failed request, a missing response or a non-OK result code shows the failure and
		// leaves the text in place for another try.
		if (status != RequestStatus.OK || response == null || !ResultCode.isOk(response.status)) {
			ToastUtil.showResponse("发送失败", status, this, response);
			return;
		}
		// The letter shown is the text that was sent. The field is cleared unless it was edited while
		// the letter was on its way.
		String content = sendTask.content;
		chatFragment.addLetter(new One2OneChatResponse.OneLetter(content, selfUser.userId, chatUser.userId));
		if (content.equals(inputView.getText().toString())) {
			inputView.setText("");
		}
	}

}
