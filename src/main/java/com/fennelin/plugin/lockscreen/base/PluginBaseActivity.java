/*
 * Base activity for the lock-screen plugin's screens that fixes the setup order. After the
 * parent's onCreate it sets the layout, logs, then calls initView. On back it runs the parent's
 * handling before onBackAction.
 */
package com.fennelin.plugin.lockscreen.base;

import android.os.Bundle;
import android.support.v4.app.BaseActivity;

import com.fennelin.util.log.Logger;

public abstract class PluginBaseActivity extends BaseActivity {

	public abstract void initView(Bundle savedInstanceState);
	public abstract int getLayoutId();
	public abstract void onBackAction();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = getLayoutId();
		// A layout id of zero or below skips setContentView, so a subclass can build its views
		// itself in initView.
		if(layoutId > 0)
			setContentView(layoutId);

		Logger.debug("onCreate " + getClass().getSimpleName());
		initView(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onBackAction();
	}

}
