/*
 * Base fragment that keeps the host activity as context in onCreate, inflates getLayoutId into
 * rootView in onCreateView and then calls initViews, and sets destroyed in onDestroy. The helpers
 * rely on that order: findView needs rootView, and the service helpers need context.
 */
package com.fennelin.plugin.lockscreen.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennelin.ls.library.base.BaseFragment;

public abstract class PluginBaseFragment extends BaseFragment {
	public Context context;
	protected View rootView;
	/**
	 * False from onCreate until onDestroy sets it true, so subclasses can test it before touching
	 * views after teardown.
	 */
	protected boolean destroyed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		destroyed = false;
	}

	protected abstract int getLayoutId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself; rootView is set before initViews runs, so findView works there.
		rootView = inflater.inflate(getLayoutId(), container, false);
		initViews();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	protected abstract void initViews();

	protected View findView(int resId) {
		return rootView.findViewById(resId);
	}

	protected void startServiceClass(Class<? extends Service> srvClass) {
		startServiceIntent(new Intent(context, srvClass));
	}

	protected void startServiceIntent(Intent srvIntent) {
		context.startService(srvIntent);
	}

	protected void stopServiceClass(Class<? extends Service> srvClass) {
		context.stopService(new Intent(context, srvClass));
	}

}
