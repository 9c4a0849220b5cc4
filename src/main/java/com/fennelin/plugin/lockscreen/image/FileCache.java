package com.fennelin.plugin.lockscreen.image;

import java.io.File;

final class FileCache extends com.a.a.a.a.a_2 {
	FileCache(File cacheDir, com.a.a.a.a.b.a_2 fileNameGenerator) {
		super(cacheDir, fileNameGenerator);
	}

	/**
	 * This override has an empty body, so this call has no effect here.
	 */
	@Override
	public void a(String cacheFileName, File newFile) {
	}
}
