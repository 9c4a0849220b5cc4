package com.fennelin.ls.common.module.bean.common.image;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lock-screen images, as the image store (ImgDao) hands them out.
 */
public class ImgResponse implements Serializable {
    public List<OneImg> imgs = new ArrayList<OneImg>();

    public static class OneImg implements Serializable {
        /** 0 = locked (shown on the lock screen), 1 = unlocked. */
        public int imgType;
        /** Raw resource of an image shipped in the APK, 0 for an image in a file. */
        public int resId;
        private SubField subField = new SubField();

        public SubField getSubField() {
            return subField;
        }

        public long getId() {
            return subField.id;
        }

        public boolean isLockImg() {
            return imgType == 0;
        }

        public boolean isApkImg() {
            return resId != 0;
        }

        public void deleteFile() {
            if (subField.file != null) {
                new File(subField.file).delete();
            }
        }
    }

    public static class SubField implements Serializable {
        public String file;
        public int downloadState;
        /** Row id in the image store. */
        public long id;
    }
}
