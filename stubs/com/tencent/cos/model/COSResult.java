package com.tencent.cos.model;

/**
 * Stand-in for the Tencent COS v4 Android SDK (not served): code 0 is success.
 */
public class COSResult {
    public int code;
    public String msg;
    public String requestId;
}
