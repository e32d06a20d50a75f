package com.tencent.upload.task;

import com.tencent.upload.task.data.FileInfo;

/**
 * Stand-in for Tencent's old upload SDK (not served): upload callbacks.
 */
public interface IUploadTaskListener {
    void onUploadProgress(long totalSize, long sendSize);

    void onUploadSucceed(FileInfo fileInfo);

    void onUploadStateChange(ITask.TaskState state);

    void onUploadFailed(int errorCode, String errorMsg);
}
