/*
 * Holds plain request fields. Each setCustomerHeaders call adds one header, and a repeated name
 * replaces its earlier value.
 */
package com.tencent.cos.model;

import com.tencent.cos.task.listener.IUploadTaskListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Tencent COS v4 Android SDK (not served): the common request fields.
 */
public class COSRequest {
    private String bucket;
    private String cosPath;
    private String sign;
    private final Map<String, String> customerHeaders = new LinkedHashMap<>();
    private IUploadTaskListener listener;

    public void setBucket(String bucket) { this.bucket = bucket; }
    public String getBucket() { return bucket; }
    public void setCosPath(String cosPath) { this.cosPath = cosPath; }
    public String getCosPath() { return cosPath; }
    public void setSign(String sign) { this.sign = sign; }
    public String getSign() { return sign; }
    public void setCustomerHeaders(String key, String value) { customerHeaders.put(key, value); }
    public Map<String, String> getCustomerHeaders() { return customerHeaders; }
    public void setListener(IUploadTaskListener listener) { this.listener = listener; }
    public IUploadTaskListener getListener() { return listener; }
}
