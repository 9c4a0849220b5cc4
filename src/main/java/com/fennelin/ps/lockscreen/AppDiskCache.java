/*
 * Unlimited-size disk cache for the image loader, with no reserve directory, that also keeps a
 * reference to the creating application.
 */
package com.fennelin.ps.lockscreen;

import java.io.File;

class AppDiskCache extends com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache {
    final SApplication application;

    AppDiskCache(SApplication application, File cacheDir, com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator fileNameGenerator) {
        super(cacheDir, null, fileNameGenerator);
        this.application = application;
    }
}
