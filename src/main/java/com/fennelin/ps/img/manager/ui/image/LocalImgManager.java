/*
 * Applies each image change directly on the caller's thread and reports it on MessageBus rather
 * than through a return value, so the outcome reaches whoever is registered for those codes. Only
 * the initial load runs on a new thread, and it reports through the given DataCallback. Added
 * images are copied into the app's image directory under a timestamp name before a row is inserted
 * for them.
 */
package com.fennelin.ps.img.manager.ui.image;

import com.fennelin.ls.common.AppConfig;
import com.fennelin.ls.common.module.DataCallback;
import com.fennelin.ls.common.module.bean.common.image.ImgResponse;
import com.fennelin.ls.common.module.common.image.ImgDao;
import com.fennelin.ls.common.module.common.image.ImgLoadTask;
import com.fennelin.ps.lockscreen.util.StorageUtil;
import com.fennelin.util.log.Logger;
import com.fennelin.util.event.Message2;
import com.fennelin.util.event.MessageBus;

import java.io.File;
import java.io.IOException;

/**
 * Copies picked images into app storage and applies delete and lock changes through ImgDao. Each
 * outcome is posted on MessageBus carrying an OpResult: 35 add, 36 delete, 37 cancel lock, 38 set
 * lock.
 */
public class LocalImgManager {
  ImgDao imgDao;

  public LocalImgManager() {
    imgDao = new ImgDao(AppConfig.getContext());
  }

  /**
   * 添加图片
   * @param imgFilePath 图片路径
   */
  public void addByLocal(final String imgFilePath) {
    // Without the image directory no copy is attempted, and a failure result carrying an empty
    // OneImg is posted instead.
    File imgDir = StorageUtil.getImgDir(AppConfig.getContext());
    if(!imgDir.exists()) {
      Message2 msg = new Message2(35, OpResult.failure(new ImgResponse.OneImg()));
      MessageBus.getInstance().post(msg);
      return;
    }

    try  {
      // The copy is named by the current time in milliseconds plus .jpg, whatever the source
      // file's own name is.
      File newFile = new File(imgDir, System.currentTimeMillis() + ".jpg");
      newFile.createNewFile();
      StorageUtil.copy(new File(imgFilePath), newFile);
      addLocalImpl(newFile.getAbsolutePath());
    } catch (IOException ex) {
      ex.printStackTrace();
      Message2 msg = new Message2(35, OpResult.failure(new ImgResponse.OneImg()));
      MessageBus.getInstance().post(msg);
    }
  }

  private void addLocalImpl(String imgFilePath) {
    Logger.d("imgMan", "addByLocalImpl imgFilePath " + imgFilePath);
    ImgResponse.OneImg img = new ImgResponse.OneImg();
    img.getSubField().file = imgFilePath;
    img.getSubField().downloadState = ImgDao.DOWNLOAD_FINISHED;
    img.imgType = 0;
    // The row id from the insert is stored on the image before it is posted.
    img.getSubField().id = imgDao.insert(img);
    Message2 msg = new Message2(35, OpResult.success(img));
    MessageBus.getInstance().post(msg);
  }

  public void deleteByLocal(final ImgResponse.OneImg img) {
    Logger.d("imgMan", "deleteByLocal img " + img);
    // Removes the row before the file, and success is posted unless one of these calls throws.
    imgDao.delete(img.getId());
    img.deleteFile();
    Message2 msg = new Message2(36, OpResult.success(img));
    MessageBus.getInstance().post(msg);
  }

  public void cancelLockByLocal(final ImgResponse.OneImg img) {
    Logger.d("imgMan","cancleLockImgByLocal img " + img);
    imgDao.cancelLockImg(img.getId());
    Message2 msg = new Message2(37, OpResult.success(img));
    MessageBus.getInstance().post(msg);
  }

  public void setLockByLocal(final ImgResponse.OneImg img) {
    Logger.d("imgMan","setLockImgByLocal img " + img);
    imgDao.setLockImg(img.getId());
    Message2 msg = new Message2(38, OpResult.success(img));
    MessageBus.getInstance().post(msg);
  }

  public void startDownload(DataCallback callback) {
    // The load runs on a new thread and this method returns at once.
    Runnable r = new ImgLoadTask(callback, -1);
    new Thread(r).start();
  }

  /**
   * Payload of every message this class posts. type is 0 from both factories, and img is the image
   * affected, or an empty OneImg when an add fails before an image exists.
   */
  public static final class OpResult {
    public int type;
    public boolean success;
    public ImgResponse.OneImg img;

    public OpResult(int type, boolean success, ImgResponse.OneImg img) {
      this.type = type;
      this.success = success;
      this.img = img;
    }

    public static OpResult failure(ImgResponse.OneImg img) {
      return new OpResult(0, false, img);
    }

    public static OpResult success(ImgResponse.OneImg img) {
      return new OpResult(0, true, img);
    }
  }

}
