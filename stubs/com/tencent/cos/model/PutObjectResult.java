package com.tencent.cos.model;

/**
 * Stand-in for the Tencent COS v4 Android SDK (not served): where the uploaded file can be read.
 */
public class PutObjectResult extends COSResult {
    public String access_url;
    public String resource_path;
    public String url;
    public Object imageInfo;
}
