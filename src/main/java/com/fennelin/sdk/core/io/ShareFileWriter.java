/*
 * Writes report content as UTF-8 files under filesDir/fennelin_sdk/<type>, one new file per call,
 * and returns the file or null.
 */
package com.fennelin.sdk.core.io;

import android.content.Context;

import com.fennelin.sdk.async.DeviceUtil;
import com.fennelin.sdk.core.UniqueIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把要上报的内容写成应用目录下的文件，每类一个目录，等上传成功后删除
 */
public class ShareFileWriter {

    private final File dir;

    public ShareFileWriter(Context ctx, int type) {
        dir = new File(ctx.getFilesDir(), "fennelin_sdk/" + type);
    }

    /**
     * 写入一个新文件并返回它，写不成时返回 null
     */
    public File write(String content, int type) {
        // Called on every write, so a directory removed since construction is rebuilt; if it can't
        // be made, opening the stream fails and is handled below.
        dir.mkdirs();
        // Type 3 gives a name of 3_ followed by a UUID, so each write gets its own file.
        File file = new File(dir, type + "_" + UniqueIds.generate());
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            DeviceUtil.logError("fennelin_sdk", e.getMessage());
            file.delete();
            return null;
        }
    }
}
