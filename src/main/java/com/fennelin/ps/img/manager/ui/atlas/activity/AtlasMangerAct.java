/*
 * Runs the lock-screen image manager screen, where two pages of the same grid fragment show the
 * locked images and all images, both fed from imgList. A LocalImgManager fills imgList in the
 * background through onLoadSuccess. Adding an image chains activity results: camera or album, then
 * crop, then filter, then a copy into app storage. Delete, lock, unlock and add requests go to
 * LocalImgManager, whose replies come back on MessageBus codes 35 to 38 to onMessage, which hides
 * the progress dialog, updates imgList and repaints both pages. lockedCount is refreshed only when
 * the locked list is rebuilt, and it guards against removing the last locked image.
 */
package com.fennelin.ps.img.manager.ui.atlas.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.fennelin.util.file.UriUtil;
import com.fennelin.ls.common.AppConfig;
import com.fennelin.ls.common.error.LoadError;
import com.fennelin.ls.common.module.DataCallback;
import com.fennelin.ls.common.module.bean.common.image.ImgResponse;
import com.fennelin.ps.lockscreen.util.StorageUtil;
import com.fennelin.plugin.lockscreen.base.PluginBaseActivity;
import com.fennelin.plugin.lockscreen.util.PrefsUtil;
import com.fennelin.plugin.lockscreen.widget.TitleBarView;
import com.fennelin.ps.img.manager.R;
import com.fennelin.ps.img.manager.ui.atlas.fragment.AltasImgGridViewFrag;
import com.fennelin.ps.img.manager.ui.atlas.picker.AddImgDialog;
import com.fennelin.ps.img.manager.ui.atlas.picker.ImgActionListener;
import com.fennelin.ps.img.manager.ui.atlas.picker.ImgSourceListener;
import com.fennelin.ps.img.manager.ui.image.LocalImgManager;
import com.fennelin.util.log.Logger;
import com.fennelin.util.event.Message2;
import com.fennelin.util.event.MessageBus;
import com.fennelin.util.event.MessageListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图集管理Activity
 */
public class AtlasMangerAct extends PluginBaseActivity implements View.OnClickListener, DataCallback, ImgActionListener, ImgSourceListener, MessageListener {

  private ViewPager viewPager;
  private FragmentAdapter pagerAdapter;
  private MessageBus msgBus;
  private ViewGroup radioGroup;// ViewPager的指示器
  private LocalImgManager localImgManager;

  /**
   * Both pages use the same fragment class, and getItem tells them apart only by the "position"
   * argument; refreshPages gives page 0 the locked images and page 1 all images.
   */
  private static final Class<?>[] pageClasses = {AltasImgGridViewFrag.class, AltasImgGridViewFrag.class};

  /**
   * Number of locked images in imgList as of the last lockedImgs call. deleteImg and unlockImg
   * read it, so it lags until refreshPages or refreshAll runs after imgList changes.
   */
  private int lockedCount;

  /**
   * Upper limit checked by onClick before opening the add dialog: with 100 images loaded, adding
   * is refused.
   */
  private int maxCount = 100;

  // 所有的图像
  private List<ImgResponse.OneImg> imgList = new ArrayList<>();

  private ProgressDialog progressDialog;

  /**
   * Output Uri of the camera shot, or after an album pick the picked image. onSaveInstanceState
   * keeps it across recreation so a camera result can still be cropped.
   */
  private Uri imageUri;
  /**
   * File path resolved from the final filter result and handed to LocalImgManager.addByLocal.
   */
  private String localPath;
  /**
   * Key under which launchCamera stores the camera output path in PrefsUtil.
   */
  private String cacheFileKey = "CACHE_IMAGE_FILE";

  @Override
  public int getLayoutId() {
    return R.layout.ls_atlas;
  }

  @Override
  public void initView(Bundle savedInstanceState) {
    // 初始化View
    initViews();
    // 初始化管理类
    initManagers(savedInstanceState);
  }

  /**
   * The image load reports through the DataCallback methods, not through the bus; the four bus
   * codes carry the add, delete, unlock and lock replies.
   */
  private void initManagers(Bundle savedInstanceState) {
    // 初始化本地图片操作相关
    localImgManager = new LocalImgManager();
    // 拉取所有图片
    localImgManager.startDownload(this);

    // Restores the camera output Uri saved by onSaveInstanceState, so a request 9 result that
    // arrives after the activity was recreated still finds the photo.
    if(savedInstanceState != null){
      imageUri = savedInstanceState.getParcelable("mCacheImgFileKey");
    }

    // 初始化消息接收器
    msgBus = MessageBus.getInstance();
    msgBus.register(35, this);
    msgBus.register(36, this);
    msgBus.register(38, this);
    msgBus.register(37, this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if(imageUri != null){
      outState.putParcelable("mCacheImgFileKey",imageUri);
    }
  }

  /**
   * 初始化View
   */
  private void initViews() {
    TitleBarView titleBar = (TitleBarView) findViewById(R.id.titlebar);
    titleBar.setTitle("锁屏图片");
    titleBar.setLeftIcon(R.drawable.btn_back_selector);
    titleBar.setRightIcon(R.drawable.btn_delect_selector);
    titleBar.setListener(this);
    titleBar.setExtraIcon(R.drawable.btn_add_img_manager);
    titleBar.setExtraListener(this);

    radioGroup = (ViewGroup) findViewById(R.id.radiogroup);

    viewPager = (ViewPager) findViewById(R.id.viewpager);
    pagerAdapter = new FragmentAdapter(this, getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    viewPager.setOnPageChangeListener(pageChangeListener);

    selectPage(0);

    findViewById(R.id.lock_screen_img).setOnClickListener(this);
    findViewById(R.id.all_img).setOnClickListener(this);
  }

  /**
   * 点击Tab的时候跳转不同的ViewPager Item
   */
  private void selectPage(int position) {
    // Each child of radioGroup that is itself a ViewGroup is a tab, and all children of tab i
    // become selected when i equals position. For example, position 1 selects the second tab's
    // views and clears the first tab's views.
    int rgCount = radioGroup.getChildCount();
    for(int i = 0; i < rgCount; i++) {
      View view = radioGroup.getChildAt(i);
      if(view instanceof ViewGroup) {
        int childCount = ((ViewGroup) view).getChildCount();
        for(int j = 0; j < childCount; j++) {
          ((ViewGroup) view).getChildAt(j).setSelected(position == i);
        }
      }
    }

    // Setting the page that is already shown fires no onPageSelected, so the call coming from
    // pageChangeListener ends here instead of looping.
    viewPager.setCurrentItem(position);
    refreshPages();
  }

  ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
      selectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
  };

  @Override
  public void onBackAction() {
    finish();
  }

  @Override
  public void deleteImg(ImgResponse.OneImg img) {
    // Only a locked image is refused when it is the last locked one; with lockedCount 1, deleting
    // an unlocked image still goes ahead.
    if(lockedCount == 1 && img.isLockImg()) {
      showToastLong("最少保留一张图片");
    } else {
      // The dialog stays up until onMessage receives the reply, which may arrive within the call.
      showProgress();
      localImgManager.deleteByLocal(img);
    }
  }

  @Override
  public void unlockImg(ImgResponse.OneImg img) {
    // Unlocking needs at least two locked images, so at least one image always stays locked after
    // it.
    if(lockedCount <= 1) {
      showToastShort("最后一张了");
    } else {
      showProgress();
      localImgManager.cancelLockByLocal(img);
    }
  }

  @Override
  public void lockImg(ImgResponse.OneImg img) {
    // Locking has no limit check; the change to the image object is applied later in onMessage
    // under code 38.
    showProgress();
    localImgManager.setLockByLocal(img);
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters the same four codes registered in initManagers, so replies stop reaching this
    // activity once it is destroyed.
    msgBus.unregister(35, this);
    msgBus.unregister(36, this);
    msgBus.unregister(38, this);
    msgBus.unregister(37, this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.d("DEVLOG", "Request Code" + requestCode);
    // Cancelled picks are ignored, and only RESULT_OK advances the chain: 9 or 16 leads to crop
    // (request 19), 19 leads to the filter (request 18), and 18 adds the file.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
      case 9:
        // The photo is taken from imageUri, set in launchCamera or restored from the saved state,
        // not from the result intent.
        cropImage(9, imageUri);
        MobclickAgent.onEvent(this,"ls_camera");
        break;

      case 16:
        // 裁剪SD中的图片
        imageUri = data.getData();
        cropImage(16, imageUri);
        MobclickAgent.onEvent(this,"ls_picture");
        break;

      case 17:
        // 裁剪SD中的图片
        cropImage(17, data.getData());
        MobclickAgent.onEvent(this,"ls_zupicture");
        break;

      case 18:
        // The dialog shown next stays up until onMessage receives code 35, which is posted on
        // failure as well as on success.
        localPath = UriUtil.getPath(data.getData(), this);
        showProgress();
        localImgManager.addByLocal(localPath);
        break;

      case 19:   //滤镜
        // The filter is started with request code 18, so its result goes to the add branch above.
        effectImage(18, data.getData());
        break;
      }
    }
  }

  /**
   * Reuses one dialog. It is created indeterminate and not cancelable, so only hideProgress,
   * called from onMessage, closes it.
   */
  private void showProgress() {
    if(progressDialog == null) {
      progressDialog = ProgressDialog.show(this, "", "设置中...", true, false);
    } else {
      progressDialog.show();
    }
  }

  private void hideProgress() {
    if(progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  /**
   * 裁剪图片
   */
  private void cropImage(int requestCode, Uri uri) {
    Logger.d("DEVLOG", " Uri路径 "+((uri==null)?"Uri为空":uri.getPath())+getClass().getSimpleName());
    if(uri == null){
      showToastShort("图片获取失败");
    }else{
      File tmp = null;
      // Album crops write to a new file in the save directory named by the current time in
      // milliseconds; a camera crop (request 9) writes back over its input Uri.
      if(requestCode == 16 || requestCode == 17){
        tmp = StorageUtil.getSaveFile(this,newFileName(imageUri.getPath()));
      }

      Intent intent = new Intent();
      intent.setAction("com.fennelin.ps.action.image.crop");
      intent.setDataAndType(uri, "image/*");

      // The crop size is the screen size from AppConfig, and it is 0 by 0 when those keys are
      // absent.
      intent.putExtra("CROP_X", AppConfig.getInt("SCREEN_WIDTH", 0));
      intent.putExtra("CROP_Y", AppConfig.getInt("SCREEN_HEIGHT", 0));//裁剪区域的大小属性值
      intent.putExtra("output", tmp != null?Uri.fromFile(tmp):uri);

      // The crop result comes back as request 19, which starts the filter.
      startActivityForResult(intent, 19);
    }
  }


  /**
   * 效果处理,滤镜
   */
  private void effectImage(int requestCode, Uri uri) {
    Intent intent = new Intent();
    intent.setAction("com.fennelin.ps.action.image.effect");
    intent.setDataAndType(uri, "image/*");
    intent.putExtra("scale", false);
    // The output is the same Uri as the input, so the filter result replaces the cropped image in
    // place.
    intent.putExtra("output", uri);
    intent.putExtra("outputFormat", "JPEG");
    startActivityForResult(intent, requestCode);
  }

  /**
   * 点击动作监听器
   */
  @Override
  public void onClick(View v) {
    int id = v.getId();// 对应按钮ID
    if(id == TitleBarView.ID_EXTRA) {
      if(imgList.size() >= maxCount) {
        showToastShort("图片已经很多了无法添加了~");
      } else {
        AddImgDialog.PhotoSourceBuilder builder = new AddImgDialog.PhotoSourceBuilder(this, this);
        builder.setShowFooter(false);
        builder.show();
        MobclickAgent.onEvent(this,"ls_addimg");
      }
    } else if(id == TitleBarView.ID_RIGHT) {
      // Edit mode belongs to the fragment on the current page, so toggling it on one page leaves
      // the other page as it is.
      AltasImgGridViewFrag f = pagerAdapter.getFragment(viewPager.getCurrentItem());
      if(f.isEditMode()) {
        f.exitEditMode();
      } else {
        f.enterEditMode();
      }
    } else if(id == R.id.back) {
      onBackAction();
    } else if(id == R.id.lock_screen_img) {
      selectPage(0);
    } else if(id == R.id.all_img) {
      selectPage(1);
    }
  }

  @Override
  public void onLoadStart() {
  }

  @Override
  public void onLoadSuccess(Object obj) {
    // Replaces the whole list with the loaded images, then refreshPages rebuilds the locked list
    // and repaints both pages.
    imgList.clear();
    List<ImgResponse.OneImg> loaded = ((ImgResponse) obj).imgs;
    imgList.addAll(loaded);
    refreshPages();
  }

  /**
   * 刷新fragment
   */
  final void refreshPages() {
    // lockedImgs also updates lockedCount, which the delete and unlock guards read.
    List<ImgResponse.OneImg> lockImgs = lockedImgs();
    AltasImgGridViewFrag lockedImgsFrag = pagerAdapter.getFragment(0);
    // A page the adapter has not yet instantiated is null and is skipped; onGridReady repaints
    // once its grid exists.
    if(lockedImgsFrag != null) {
      lockedImgsFrag.refreshImgs(lockImgs);
    }

    AltasImgGridViewFrag allImgsFrag = pagerAdapter.getFragment(1);
    if(allImgsFrag != null) {
      allImgsFrag.refreshImgs(imgList);
    }
  }

  private List<ImgResponse.OneImg> lockedImgs() {
    List<ImgResponse.OneImg> lockImgs = new ArrayList<>();
    for(ImgResponse.OneImg img : imgList) {
      if(img.isLockImg()) {
        lockImgs.add(img);
      }
    }

    lockedCount = lockImgs.size();
    return lockImgs;
  }

  /**
   * Unlike refreshPages, it passes no lists to the fragments. It only recounts locked images and
   * asks both pages to redraw from the data they already hold.
   */
  public void refreshAll() {
    lockedImgs();
    AltasImgGridViewFrag lockedImgsFrag = pagerAdapter.getFragment(0);
    if(lockedImgsFrag != null) {
      lockedImgsFrag.notifyDataChanged();
    }

    AltasImgGridViewFrag allImgsFrag = pagerAdapter.getFragment(1);
    if(allImgsFrag != null) {
      allImgsFrag.notifyDataChanged();
    }
  }

  @Override
  public void onLoadError(LoadError info) {
  }

  @Override
  public void onBackPressed() {
    // The back key first leaves edit mode on the current page, and only a second press closes the
    // activity.
    AltasImgGridViewFrag f = pagerAdapter.getFragment(viewPager.getCurrentItem());
    // 点击返回键的时候退出编辑模式
    if(f.isEditMode()) {
      f.exitEditMode();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onLoadEnd() {
  }

  @Override
  public void onMessage(Message2 msg) {
    // Every registered code carries a LocalImgManager.OpResult. The dialog is hidden before the
    // result is checked, so it closes on failure too.
    LocalImgManager.OpResult opResult = (LocalImgManager.OpResult) msg.getData();
    hideProgress();
    switch(msg.getCode()) {
      case 35:
        if(opResult != null && opResult.success) {
          // The image is re-posted so that other listeners learn of the change: code 1 after add
          // and set-lock, and 39 after delete and cancel-lock.
          Message2 message = new Message2(1, opResult.img);
          MessageBus.getInstance().post(message);
          showToastShort("添加成功");
          // New images go to the front of imgList, so they show first on the all-images page.
          imgList.add(0, opResult.img);
          refreshPages();
        } else {
          showToastShort("添加失败");
        }
        break;
      case 36:
        if(opResult != null && opResult.success) {
          Message2 message = new Message2(39, opResult.img);
          MessageBus.getInstance().post(message);
          showToastShort("删除成功");
          imgList.remove(opResult.img);
          refreshPages();
        } else {
          showToastShort("删除失败");
        }
        break;
      case 37:
        if(opResult != null && opResult.success) {
          // Code 37 answers cancelLockByLocal and writes imgType 1, while code 38 below answers
          // setLockByLocal and writes 0. refreshPages then recounts locked images from the updated
          // objects.
          opResult.img.imgType = 1;
          Message2 message = new Message2(39, opResult.img);
          MessageBus.getInstance().post(message);
          showToastShort("设置成功");
          refreshPages();
        } else {
          showToastShort("设置失败");
        }
        break;
      case 38:
        if(opResult != null && opResult.success) {
          opResult.img.imgType = 0;
          Message2 message = new Message2(1, opResult.img);
          MessageBus.getInstance().post(message);
          showToastShort("设置成功");
          refreshPages();
        } else {
          showToastShort("设置失败");
        }
        break;
    }
  }

  @Override
  public void launchCamera(Intent cameraIntent, Uri outPutUri) {
    // Kept for request 9, where the crop reads the photo from this Uri.
    imageUri = outPutUri;
    //将imageUri的值存入到配置文件中。
    PrefsUtil.putString(cacheFileKey, imageUri.getPath());
    Logger.d("DEVLOG", " Uri路径 "+((imageUri==null)?"Uri为空":imageUri.getPath())+getClass().getSimpleName()+"赋值操作");
    startActivityForResult(cameraIntent, 9);
  }

  @Override
  public void launchAlbum(Intent chooserIntent) {
    // The chooser result returns as request 16, which crops the picked image.
    startActivityForResult(Intent.createChooser(chooserIntent, getString(R.string.select_pic)), 16);
  }

  @Override
  public void launchFootAlbum(Intent chooserIntent) {
  }

  private String newFileName(String path){
    return String.valueOf(System.currentTimeMillis());
  }

  @Override
  public void onGridReady() {
    // A fragment created after the images loaded receives its list here.
    refreshPages();
  }

  /**
   * Remembers live fragments by page position so the activity can reach them; getFragment returns
   * null for a page not currently held. Tracking in instantiateItem rather than getItem also
   * covers fragments that the FragmentManager restores, for which getItem is not called.
   */
  private class FragmentAdapter extends FragmentPagerAdapter {
    private Context context;
    private SparseArray<Fragment> fragments = new SparseArray<>();

    public FragmentAdapter(Context ctx, FragmentManager supportFragmentManager) {
      super(supportFragmentManager);
      context = ctx;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Object fragment = super.instantiateItem(container, position);
      if(fragment instanceof Fragment) {
        fragments.put(position, (Fragment) fragment);
      }
      return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      fragments.remove(position);
    }

    public AltasImgGridViewFrag getFragment(int index) {
      // The cast holds because AltasImgGridViewFrag is the only class in pageClasses.
      return (AltasImgGridViewFrag) fragments.get(index);
    }

    @Override
    public Fragment getItem(int position) {
      Bundle b = new Bundle();
      b.putInt("position", position);
      String cls = pageClasses[position].getName();
      return Fragment.instantiate(context, cls, b);
    }

    @Override
    public int getCount() {
      return pageClasses.length;
    }
  }
}
