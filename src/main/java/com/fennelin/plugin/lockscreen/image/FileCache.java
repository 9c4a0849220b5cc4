/*
 * Disk cache with no size limit and no reserve directory; each file's name comes from the given
 * generator.
 */
package com.fennelin.plugin.lockscreen.image;

import java.io.File;

final class FileCache extends com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache {
	FileCache(File cacheDir, com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator fileNameGenerator) {
		super(cacheDir, null, fileNameGenerator);
	}
}
