/*
 * Base activity for the plugin's screens whose back action simply closes the activity.
 */
package com.fennelin.ps.lockscreen.act;

import com.fennelin.plugin.lockscreen.base.PluginBaseActivity;

public abstract class AbsActivity extends PluginBaseActivity {

	@Override
	public void onBackAction() {
		finish();
	}
}
