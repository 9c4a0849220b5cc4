package com.fennelin.ps.lockscreen;

import java.io.File;

/**
 * Disk cache stored in SApplication.imageCache.
 */
class AppDiskCache extends com.a.a.a.a.a_2 {
    final SApplication application;

    AppDiskCache(SApplication application, File cacheDir, com.a.a.a.a.b.a_2 fileNameGenerator) {
        super(cacheDir, fileNameGenerator);
        this.application = application;
    }

    /**
     * Empty body, so this callback does nothing for this cache.
     */
    @Override
    public void a(String key, File oldFile) {
    }
}
