/*
 * Background service that, while it lives, listens for screen-on and screen-off broadcasts through
 * a KeyguardReceiver registered in onCreate and removed in onDestroy. When it is started with
 * IS_CHECK_UPDATE_IMGS set, it fetches the common data, downloads the image at the returned
 * address and posts the result on MessageBus as message 1.
 */
package com.fennelin.plugin.lockscreen.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ls.common.module.common.data.CommonDataManager;
import com.fennelin.ls.common.module.common.data.ImageInfo;
import com.fennelin.ls.common.module.common.download.ImageDownloader;
import com.fennelin.plugin.lockscreen.receiver.KeyguardReceiver;
import com.fennelin.util.event.Message2;
import com.fennelin.util.event.MessageBus;

/**
 * 锁屏服务：亮屏、灭屏广播只能动态注册，由本服务注册 KeyguardReceiver
 */
public class KeyguardService extends Service {

	private KeyguardReceiver receiver;

	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new KeyguardReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 首次启动时检查新图片
		if (intent != null && intent.getBooleanExtra("IS_CHECK_UPDATE_IMGS", false)) {
			checkUpdateImgs();
		}
		// START_STICKY asks the system to recreate the service after it is killed, possibly with a
		// null intent, which the null check above tolerates.
		return START_STICKY;
	}

	/**
	 * 取公共数据，有图片地址时下载，新图片交给锁屏（消息 1）
	 */
	private void checkUpdateImgs() {
		CommonDataManager.getInstance().fetch(new RequestCallback() {
			@Override
			public void onSuccess(Object data) {
				// The fetch result is cast to ImageInfo; a null or empty url skips the download
				// entirely.
				String url = ((ImageInfo) data).url;
				if (!TextUtils.isEmpty(url)) {
					ImageDownloader.getInstance().download(url, new RequestCallback() {
						@Override
						public void onSuccess(Object img) {
							// A null download result is dropped, so message 1 always carries an
							// image object.
							if (img != null) {
								MessageBus.getInstance().post(new Message2(1, img));
							}
						}
					});
				}
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This undoes the registration made in onCreate.
		unregisterReceiver(receiver);
	}
}
