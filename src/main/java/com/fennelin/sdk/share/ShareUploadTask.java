/*
 * Sends one ShareInfo to the server off the calling thread. run serializes the record with toJson,
 * builds a request URL from that JSON, has ShareFileWriter write it to a file, and passes the file
 * to UploadClient.
 */
package com.fennelin.sdk.share;

import android.content.Context;

import com.fennelin.sdk.async.DeviceUtil;
import com.fennelin.sdk.async.RequestUrls;
import com.fennelin.sdk.async.UploadClient;
import com.fennelin.sdk.core.io.ShareFileWriter;

import java.io.File;

/**
 * 具体实现上传讯息到服务器
 *
 */
class ShareUploadTask implements Runnable {

	private final ShareInfo shareInfo;
	private final Context context;

	ShareUploadTask(ShareInfo info, Context ctx) {
		this.shareInfo = info;
		this.context = ctx;
	}

	@Override
	public void run() {
		String json = shareInfo.toJson(context);
		ShareFileWriter writer = new ShareFileWriter(context, 7);
		DeviceUtil.log("fennelin_sdk", "提交share ---> " + json);
		File file = writer.write(RequestUrls.buildShareUrl(context, json), 7);
		UploadClient.getInstance().upload(context, file, 7, 30000, 30000);
	}
}
