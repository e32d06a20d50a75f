package com.tencent.upload.task;

/**
 * Stand-in for Tencent's old upload SDK (not served): the task states.
 */
public interface ITask {
    enum TaskState { WAITING, CONNECTING, SENDING, SUCCEED, FAILED, CANCEL }
}
