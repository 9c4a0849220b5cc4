/*
 * Plain holder for a city, its coordinates and an image address, saved as JSON.
 */
package com.fennelin.ls.common.module.common.data;

import java.io.Serializable;

/**
 * 公共数据：所在城市及经纬度，和服务器给出的图片地址
 */
public class ImageInfo implements Serializable {
    public String city;
    public double latitude;
    public double longitude;
    public String url;
}
