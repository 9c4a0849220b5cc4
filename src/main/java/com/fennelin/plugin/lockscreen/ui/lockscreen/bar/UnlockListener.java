/*
 * Ends the lock screen by finishing the ContentBar's host activity once the UnlockView reports an
 * unlock.
 */
package com.fennelin.plugin.lockscreen.ui.lockscreen.bar;

import com.fennelin.plugin.lockscreen.widget.UnlockView;

class UnlockListener implements UnlockView.OnUnlockListener {
    final ContentBar contentBar;

    UnlockListener(ContentBar contentBar) {
        this.contentBar = contentBar;
    }

    @Override
    public void onUnlock() {
        contentBar.getActivity().finish();
    }
}
