/*
 * Holds the image store shared by the lock-screen code and talks to the server about images.
 * getImageDb hands out one ImgDao per application context. preload seeds that store once with ten
 * bundled wallpapers as lock images (type 0), guarded by a preference flag and by this object's
 * monitor. uploadImages posts local files one by one and collects the answers in a map the caller
 * owns, and reportImage sends a single report request.
 */
package com.fennelin.ls.common.module.common.image;

import android.content.Context;
import android.os.AsyncTask;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.ls.common.config.ApiUrls;
import com.fennelin.ls.common.error.LoadError;
import com.fennelin.ls.common.event.DataChangeListener;
import com.fennelin.ls.common.module.RequestCallback;
import com.fennelin.ls.common.module.RequestTask;
import com.fennelin.ls.common.module.bean.CommonResponse;
import com.fennelin.ls.common.module.bean.common.image.UploadImgResponse;
import com.fennelin.ls.common.module.bean.common.image.ImgResponse;
import com.fennelin.plugin.lockscreen.R;
import com.fennelin.plugin.lockscreen.util.PrefsUtil;
import com.fennelin.ps.lockscreen.request.HttpClient;
import com.fennelin.ps.lockscreen.request.RequestStatus;
import com.fennelin.ps.lockscreen.util.HttpClientHolder;
import com.fennelin.ps.lockscreen.util.StorageUtil;
import com.google.gson.Gson;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The lock-screen images: the image store, and the built-in wallpapers put into it once.
 */
public class ImageManager {

    private static final String PRELOADED = "IMG_PRELOADED";

    /**
     * File names bg1 to bg10 in preload follow the position in this array plus one.
     */
    private static final int[] builtInImages = new int[] { R.raw.bg1, R.raw.bg2, R.raw.bg3,
            R.raw.bg4, R.raw.bg5, R.raw.bg6, R.raw.bg7, R.raw.bg8, R.raw.bg9, R.raw.bg10 };

    private static ImageManager instance;

    private ImgDao imageDb;
    /**
     * Guarded, together with imageDb, by the synchronized getImageDb.
     */
    private Context dbContext;

    public static synchronized ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    /**
     * One DAO per application context, so a new application (as in a test) gets its own.
     */
    public synchronized ImgDao getImageDb() {
        // Compares by reference: a different Context object from AppConfig opens a new DAO, and
        // the old one is simply dropped.
        if (imageDb == null || dbContext != AppConfig.getContext()) {
            dbContext = AppConfig.getContext();
            imageDb = new ImgDao(dbContext);
        }
        return imageDb;
    }

    /**
     * Copies the built-in wallpapers into the image directory and adds them to the store as
     * locked images, on a background thread. Runs only until it has succeeded once.
     */
    public void preload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same monitor as getImageDb, which is reentrant here, so two preload threads
                // cannot both pass the flag check and insert the wallpapers twice.
                synchronized (ImageManager.this) {
                    if (PrefsUtil.getBoolean(PRELOADED)) {
                        return;
                    }
                    Context context = AppConfig.getContext();
                    File dir = StorageUtil.getImgDir(context);
                    try {
                        for (int i = 0; i < builtInImages.length; i++) {
                            File file = new File(dir, "bg" + (i + 1));
                            StorageUtil.copy(context.getResources().openRawResource(builtInImages[i]), file);
                            ImgResponse.OneImg img = new ImgResponse.OneImg();
                            // 0 is the lock type, as ImgDao.setLockImg shows.
                            img.imgType = 0;
                            img.getSubField().file = file.getAbsolutePath();
                            img.getSubField().downloadState = ImgDao.DOWNLOAD_FINISHED;
                            img.getSubField().id = getImageDb().insert(img);
                        }
                        // Set only after all ten copies and inserts succeed. An IOException leaves
                        // it false, so the next preload starts again from bg1, while rows inserted
                        // before the failure remain.
                        PrefsUtil.putBoolean(PRELOADED, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Uploads the files of paths not yet in resultMap, one after the other, in the background;
     * each answer goes into resultMap under its path. The callback (may be null) gets the last
     * UploadImgResponse, or onFailure at the first upload that fails.
     */
    public void uploadImages(final ArrayList<String> paths, final int type,
                             final HashMap<String, UploadImgResponse.OneImgUploadResponse> resultMap, final RequestCallback callback) {
        new AsyncTask<Void, Void, UploadImgResponse>() {
            String error;

            @Override
            protected void onPreExecute() {
                if (callback != null) callback.onStart();
            }

            @Override
            protected UploadImgResponse doInBackground(Void... params) {
                UploadImgResponse response = new UploadImgResponse();
                for (String path : paths) {
                    // Paths already answered are skipped, so calling again with the same map after
                    // a failure uploads only the remaining files.
                    if (resultMap.containsKey(path)) {
                        continue;
                    }
                    try {
                        HttpPost post = new HttpPost(ApiUrls.UPLOAD_IMG + HttpClient.getBaseParams()
                                + HttpClient.getUserParams() + "&type=" + type);
                        post.setEntity(new FileEntity(new File(path), ContentType.create("image/jpeg")));
                        HttpResponse httpResponse = HttpClientHolder.getClient().execute(post);
                        // The body is read before the status check, so the entity is consumed on
                        // every answer.
                        String body = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                        if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                            error = RequestStatus.NO_DATA.message;
                            return null;
                        }
                        response = new Gson().fromJson(body, UploadImgResponse.class);
                        // A nonzero status stops the loop and is reported as failure. Status 0
                        // with no img also stops it, but since onPostExecute checks only the
                        // status, it reaches onSuccess.
                        if (response.status != 0 || response.img == null) {
                            return response;
                        }
                        // resultMap is written on the background thread, before onPostExecute
                        // runs.
                        resultMap.put(path, response.img);
                    } catch (IOException e) {
                        error = RequestStatus.TIME_OUT.message;
                        return null;
                    } catch (RuntimeException e) {
                        error = RequestStatus.PARSE_ERROR.message;
                        return null;
                    }
                }
                // With every path skipped this is a fresh UploadImgResponse; otherwise it is the
                // answer for the last uploaded file.
                return response;
            }

            @Override
            protected void onPostExecute(UploadImgResponse response) {
                if (callback == null) {
                    return;
                }
                if (response != null && response.status == 0) {
                    callback.onSuccess(response);
                } else {
                    // A null response carries the message chosen in doInBackground, while a server
                    // answer keeps its own status and msg.
                    LoadError loadError = response == null ? new LoadError(-1, error) : new LoadError(response.status, response.msg);
                    callback.onFailure(new DataChangeListener(loadError));
                }
                callback.onFinish();
            }
        }.execute();
    }

    /**
     * Tells the server the image was set as wallpaper: type 1 = the image of topic topicId, 0 = an
     * own upload. The callback may be null.
     */
    public void reportImage(String imageId, int topicId, int type, RequestCallback callback) {
        // Only imageId is URL-encoded; topicId and type are appended as plain ints.
        String url = ApiUrls.REPORT_IMG + HttpClient.getBaseParams() + HttpClient.getUserParams()
                + "&imageId=" + HttpClient.encode(imageId) + "&topicId=" + topicId + "&type=" + type;
        new RequestTask<CommonResponse>(url, CommonResponse.class, callback).start();
    }
}
