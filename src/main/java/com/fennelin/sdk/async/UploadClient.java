/*
 * Sends stored reports: upload reads a file's whole content as a URL, issues a GET to it, and
 * deletes the file only on HTTP 200.
 */
package com.fennelin.sdk.async;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传上报文件：文件内容是上报地址，请求成功后删除文件，失败时文件留着
 */
public class UploadClient {

    private static UploadClient instance;

    public static synchronized UploadClient getInstance() {
        if (instance == null) {
            instance = new UploadClient();
        }
        return instance;
    }

    public void upload(Context ctx, File file, int type, int connectTimeoutMs, int readTimeoutMs) {
        if (file == null || !file.exists()) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(read(file)).openConnection();
            conn.setConnectTimeout(connectTimeoutMs);
            conn.setReadTimeout(readTimeoutMs);
            // getResponseCode sends the request and blocks for at most the two timeouts; type is
            // used only in the log line.
            int code = conn.getResponseCode();
            DeviceUtil.log("fennelin_sdk", "上传 type " + type + " ---> " + code);
            if (code == HttpURLConnection.HTTP_OK) {
                file.delete();
            }
        } catch (IOException e) {
            // An empty file gives a malformed URL, which is an IOException too, so it is logged
            // here and the file stays.
            DeviceUtil.logError("fennelin_sdk", e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            int n;
            // Loops because one read may return fewer bytes than asked; it stops when the buffer
            // is full or the stream ends.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
        } finally {
            in.close();
        }
        return new String(data, "UTF-8");
    }
}
