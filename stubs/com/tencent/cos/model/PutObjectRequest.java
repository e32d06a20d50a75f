package com.tencent.cos.model;

/**
 * Stand-in for the Tencent COS v4 Android SDK (not served): a simple upload of one local file.
 */
public class PutObjectRequest extends COSRequest {
    private String srcPath;

    public void setSrcPath(String srcPath) { this.srcPath = srcPath; }
    public String getSrcPath() { return srcPath; }
}
