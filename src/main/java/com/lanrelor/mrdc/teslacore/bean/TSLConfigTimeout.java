package com.lanrelor.mrdc.teslacore.bean;

import java.io.Serializable;

/**
 * 网络超时设置
 */
public class TSLConfigTimeout implements Serializable {
    /**
     * request超时
     */
    public int request;
    /**
     * connectSocket超时
     */
    public int connectSocket;
    /**
     * uploadFile超时
     */
    public int uploadFile;
    /**
     * downloadFile超时
     */
    public int downloadFile;

    /**
     * All four timeouts are printed as raw ints with no unit attached.
     */
    @Override
    public String toString() {
        return "TSLConfigTimeout{" +
                "request=" + request +
                ", connectSocket=" + connectSocket +
                ", uploadFile=" + uploadFile +
                ", downloadFile=" + downloadFile +
                '}';
    }

    /**
     * Gets request.
     *
     * @return the request
     */
    public int getRequest() {
        // Each int field is 0 until set. No range check is made, so zero or negative values are
        // stored and returned as given. The unit is not fixed by this class, so every reader must
        // agree on it.
        return request;
    }

    /**
     * Sets request.
     *
     * @param request the request
     */
    public void setRequest(int request) {
        // Values are stored unchanged, so a caller that needs a minimum or maximum must apply it
        // itself.
        this.request = request;
    }

    /**
     * Gets connect socket.
     *
     * @return the connect socket
     */
    public int getConnectSocket() {
        return connectSocket;
    }

    /**
     * Sets connect socket.
     *
     * @param connectSocket the connect socket
     */
    public void setConnectSocket(int connectSocket) {
        this.connectSocket = connectSocket;
    }

    /**
     * Gets upload file.
     *
     * @return the upload file
     */
    public int getUploadFile() {
        return uploadFile;
    }

    /**
     * Sets upload file.
     *
     * @param uploadFile the upload file
     */
    public void setUploadFile(int uploadFile) {
        this.uploadFile = uploadFile;
    }

    /**
     * Gets download file.
     *
     * @return the download file
     */
    public int getDownloadFile() {
        return downloadFile;
    }

    /**
     * Sets download file.
     *
     * @param downloadFile the download file
     */
    public void setDownloadFile(int downloadFile) {
        this.downloadFile = downloadFile;
    }
}
