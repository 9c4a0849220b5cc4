/*
 * Lets the user write a topic for an already chosen image and hands the post off to
 * ReleaseTopicService, then waits for a local "releaseTopicFinish" broadcast to learn the result.
 * initView reads the cut and large image paths from the launching intent, shows the cut image, and
 * registers the result receiver, which onDestroy unregisters. submitTopic checks for empty text, a
 * pending submission and a missing network, then starts the service with the topic, the image
 * paths, earlier upload results and a share bitmask. The receiver clears the pending flag, keeps
 * any returned upload results, and routes the result code to success, failure or an image-upload
 * error toast.
 */
package com.fennelin.ps.lockscreen.act;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fennelin.plugin.lockscreen.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennelin.ls.common.module.bean.common.image.UploadImgResponse;
import com.fennelin.ls.common.module.bean.social.TopicResponse;
import com.fennelin.ls.common.module.common.data.CommonDataManager;
import com.fennelin.ls.common.module.common.data.ImageInfo;
import com.fennelin.plugin.lockscreen.widget.TitleBarView;
import com.fennelin.ps.lockscreen.SApplication;
import com.fennelin.ps.lockscreen.image.DefaultImageLoader;
import com.fennelin.ps.lockscreen.topic.SendTopicTask;
import com.fennelin.ps.lockscreen.service.ReleaseTopicService;
import com.fennelin.ps.lockscreen.util.KeyboardUtil;
import com.fennelin.ps.lockscreen.widget.MaxLengthWatcher;
import com.fennelin.util.device.NetworkUtil;
import com.fennelin.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class ReleaseTopicAct extends AbsActivity implements View.OnClickListener, MaxLengthWatcher.CountListener,
		SendTopicTask.SendTopicCallback {

	/**
	 * Used both to receive the service's result and to announce success to other local listeners.
	 */
	private LocalBroadcastManager broadcastManager;
	private String cutImgPath;
	/**
	 * Filled in initView with the cut path first and the large path second.
	 */
	private ArrayList<String> imgPaths;
	/**
	 * Set only after the service is started and cleared only by the finish broadcast, so a second
	 * tap in between shows "提交中" instead of sending twice.
	 */
	private boolean submitting;

	/**
	 * Inner, non-static class so it can update this activity's fields and dialog directly.
	 */
	class ReleaseResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log("on receive " + intent.getAction());
			if ("releaseTopicFinish".equals(intent.getAction())) {
				submitting = false;
				// A missing code reads as -1, which matches no case, so only the submitting flag
				// is cleared.
				int code = intent.getIntExtra("releaseResponseCode", -1);
				@SuppressWarnings("unchecked")
				HashMap<String, UploadImgResponse.OneImgUploadResponse> resultMap = (HashMap<String, UploadImgResponse.OneImgUploadResponse>) intent
						.getSerializableExtra("resultMap");
				// A null map keeps the previous results rather than wiping them.
				if (resultMap != null) {
					uploadResultMap = resultMap;
				}
				switch (code) {
				case 2:
					onSendFailed();
					break;
				case 0:
					onSent();
					break;
				case 1:
					// 图片上传失败
					UploadImgResponse uploadImgResponse = (UploadImgResponse) intent.getSerializableExtra("uploadImgResponse");
					dismissProgressDialog();
					showToastShort(uploadImgResponse.msg);
					break;
				}
			}
		}
	}

	private ImageView thumbView;
	private EditText topicEdit;
	private ProgressDialog progressDialog;
	private View sinaShareView;
	private View weixinShareView;
	private ReleaseResultReceiver finishReceiver;
	/**
	 * Starts empty and is only ever replaced by a non-null map, so submitTopic always sends a map;
	 * after a failure the latest results go out with the retry.
	 */
	private HashMap<String, UploadImgResponse.OneImgUploadResponse> uploadResultMap = new HashMap<String, UploadImgResponse.OneImgUploadResponse>();

	public static String shareToSinaWeiboKey = "isShareToSinaWeibo";

	@Override
	public int getLayoutId() {
		return R.layout.act_release_topic;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		thumbView = (ImageView) findViewById(R.id.img);
		sinaShareView = findViewById(R.id.share_to_sina_weibo);
		sinaShareView.setSelected(true);
		sinaShareView.setOnClickListener(this);
		weixinShareView = findViewById(R.id.share_to_weixin);
		weixinShareView.setSelected(true);
		weixinShareView.setOnClickListener(this);

		topicEdit = (EditText) findViewById(R.id.topicTxt);
		// Limits the text to 300 characters and reports counts to onCountChanged.
		topicEdit.addTextChangedListener(new MaxLengthWatcher(topicEdit, 300, this));
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title);
		titleBarView.setListener(this);
		titleBarView.setRightText("完成");
		titleBarView.setLeftText("取消");
		titleBarView.getRightBtn().setTextColor(getResources().getColor(R.color.new_base_txt_selected));

		Bundle bundle = getIntent().getExtras();
		cutImgPath = bundle.getString("cutImgFile");
		String largeImgPath = bundle.getString("largeImgFile");

		imgPaths = new ArrayList<String>();
		imgPaths.add(cutImgPath);
		imgPaths.add(largeImgPath);

		// wrap turns the plain path into a file-scheme URI string, which ImageLoader needs to load
		// a local file.
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(cutImgPath), thumbView, DefaultImageLoader.roundedOptions);

		broadcastManager = LocalBroadcastManager.getInstance(this);
		finishReceiver = new ReleaseResultReceiver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired or the
		// receiver leaks.
		broadcastManager.registerReceiver(finishReceiver, new IntentFilter("releaseTopicFinish"));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share_to_sina_weibo:
			sinaShareView.setSelected(!sinaShareView.isSelected());
			break;
		case R.id.share_to_weixin:
			weixinShareView.setSelected(!weixinShareView.isSelected());
			break;
		default:
			// Any other id submits, including the title bar's right button ("完成"). The left
			// button ("取消") keeps the title bar's own click, which finishes this screen.
			submitTopic();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		broadcastManager.unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		KeyboardUtil.hideKeyboard(this);
	}

	private void submitTopic() {
		String text = topicEdit.getText().toString();
		// TextUtils.isEmpty treats null and "" as empty; text made only of spaces still passes.
		if (TextUtils.isEmpty(text)) {
			showToastShort("话题不能为空");
			return;
		}
		if (submitting) {
			// 已经提交了
			showToastShort("提交中");
			return;
		}
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showToastShort("暂无网络，请检查网络设置");
			return;
		}
		ImageInfo imageInfo = CommonDataManager.getInstance().getImageInfo(this);
		TopicResponse.Topic topic = new TopicResponse.Topic();
		topic.time = System.currentTimeMillis();
		topic.content = text;
		// City comes from cached image info and falls back to an empty string when none is stored.
		topic.city = imageInfo != null ? imageInfo.city : "";
		topic.udid = SApplication.getInstance().uid;
		// Indeterminate and not cancelable, so it stays up until dismissProgressDialog runs from a
		// broadcast result.
		progressDialog = ProgressDialog.show(ReleaseTopicAct.this, "", "发送中...", true, false);
		Intent intent = new Intent(this, ReleaseTopicService.class);
		intent.setAction("releaseTopic");
		intent.putStringArrayListExtra("imgs", imgPaths);
		intent.putExtra("comment", topic);
		intent.putExtra("resultMap", uploadResultMap);

		// Bit 1 means Sina Weibo and bit 2 means WeChat; both are selected in initView, so the
		// default is 1 | 2 = 3, and clearing both gives 0.
		int flag = 0;
		if (sinaShareView.isSelected()) {
			// 分享到新浪微博
			flag = flag | 1;
		}
		if (weixinShareView.isSelected()) {
			// 分享到微信
			flag = flag | 2;
		}
		intent.putExtra("shareFlag", flag);

		startService(intent);

		// Set after startService; the local broadcast arrives on the main thread, so the receiver
		// cannot clear the flag before this line runs.
		submitting = true;
	}

	@Override
	public void onSent() {
		dismissProgressDialog();
		KeyboardUtil.hideKeyboard(ReleaseTopicAct.this);
		// Sent before finish so listeners learn of the new topic while this screen closes.
		broadcastManager.sendBroadcast(new Intent("releaseTopicSuccess"));
		finish();
	}

	@Override
	public void onFinished() {

	}

	@Override
	public void onSendFailed() {
		dismissProgressDialog();
	}

	/**
	 * The null check and reset let this be called more than once without error.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onCountChanged(int count) {
		// A negative count from the watcher triggers the over-limit toast; zero and positive
		// counts do nothing.
		if (count < 0) {
			showToastShort("话题不能超过300字");
		}
	}

}
