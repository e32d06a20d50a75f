package com.tencent.upload.task.data;

/**
 * Stand-in for Tencent's old upload SDK (not served): an uploaded file.
 */
public class FileInfo {
    public String url;
}
