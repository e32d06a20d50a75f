package com.tencent.cos;

/**
 * Stand-in for the Tencent COS v4 Android SDK (not served): the client settings. The server the
 * client talks to is the system property "cos.server" (e.g. the loopback CosStorageServer);
 * without it the region's own host is used.
 */
public class COSConfig {
    private String endPoint;

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    String getServer() {
        String server = System.getProperty("cos.server");
        return server != null ? server : "https://" + endPoint + ".file.myqcloud.com";
    }
}
