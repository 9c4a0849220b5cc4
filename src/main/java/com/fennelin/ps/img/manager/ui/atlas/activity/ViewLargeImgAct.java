/*
 * Preview variant with no edit button, whose delete only returns RESULT_OK to the starting
 * activity and closes.
 */
package com.fennelin.ps.img.manager.ui.atlas.activity;

import android.app.Activity;

public final class ViewLargeImgAct extends BaseViewImg {

  @Override
  protected boolean hasEdit() {
    return false;
  }

  @Override
  protected void onDelete() {
    setResult(Activity.RESULT_OK);
    onBackAction();
  }
}
