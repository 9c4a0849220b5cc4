/*
 * Hosts a single fragment whose class name arrives in the launching intent. It lets that fragment
 * consume back presses before the activity handles them.
 */
package com.fennelin.ps.lockscreen.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fennelin.plugin.lockscreen.R;

import com.fennelin.ls.library.base.BaseFragment;

public class FragmentContainerAct extends AbsActivity {
    /**
     * Set only when the hosted fragment is a BaseFragment. Otherwise back presses go straight to
     * the default handling.
     */
    private BaseFragment fragment;

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.interceptBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_container;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The extras must be present and carry "fragmentName". The same extras become the
        // fragment's arguments.
        String fragmentName = getIntent().getExtras().getString(
                "fragmentName");
        Fragment frag = Fragment.instantiate(this, fragmentName, getIntent()
                .getExtras());
        if (frag instanceof BaseFragment) {
            fragment = (BaseFragment) frag;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, frag).commit();
    }
}
