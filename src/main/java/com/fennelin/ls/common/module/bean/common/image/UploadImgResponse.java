package com.fennelin.ls.common.module.bean.common.image;

import com.fennelin.ls.common.module.bean.CommonResponse;

import java.io.Serializable;

/**
 * The answer to an image upload: the key and the URL under which the server keeps the image.
 */
public class UploadImgResponse extends CommonResponse {
    public OneImgUploadResponse img;

    public static class OneImgUploadResponse implements Serializable {
        public String key;
        public String url;
    }
}
