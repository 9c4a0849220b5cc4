/*
 * Reads and writes one boolean preference under HAS_SHOW; isShown returns true until setShown
 * stores a value.
 */
package com.fennelin.ps.lockscreen.act.settings;

import com.fennelin.plugin.lockscreen.util.PrefsUtil;

public final class ShowFlags {

    private static final String HAS_SHOW = "HAS_SHOW";

    public static boolean isShown() {
        return PrefsUtil.getBoolean(HAS_SHOW, true);
    }

    public static void setShown(boolean hasShow) {
        PrefsUtil.putBoolean(HAS_SHOW, hasShow);
    }
}
