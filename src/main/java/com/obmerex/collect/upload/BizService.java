/*
 * Process-wide holder of the Tencent COS client. instance lazily creates the one BizService under
 * a static lock. init builds the client only on the first call, so later calls change nothing even
 * with other arguments.
 */
package com.obmerex.collect.upload;

import android.content.Context;

import com.tencent.cos.COSClient;
import com.tencent.cos.COSConfig;

import java.net.URLEncoder;

public class BizService {
    public String appid;
    public String bucket;
    public String region;

    private static byte[] syncObj = new byte[0];
    private static BizService bizService = null;
    public COSClient cosClient;
    private COSConfig config;

    private BizService() {
    }

    public static BizService instance() {
        synchronized (syncObj) {
            if (bizService == null) {
                bizService = new BizService();
            }
            return bizService;
        }
    }

    public void init(Context context, String endPoint, String appkey, String bucket1) {
        synchronized (this) {
            // The null check makes init a no-op after the first client exists, so the endpoint and
            // key from the first call stay in force.
            if (null == cosClient) {
                config = new COSConfig();
                config.setEndPoint(endPoint);
                appid = "YOUR_COS_APP_ID";
                bucket = "xy3";
                cosClient = new COSClient(context, appkey, config,null);
            }
        }
    }



    /**
     * Encodes each '/'-separated segment as UTF-8, turns '+' into "%20" and appends '/' after
     * every segment, so "a b/c" becomes "a%20b/c/". A segment that fails to encode is skipped. A
     * leading '/' in the input gets one more '/' prepended. Null comes back as null.
     */
    private String urlEncoder(String str) {
        if (str == null) {
            return str;
        }
        StringBuilder builder = new StringBuilder();
        String[] paths = str.trim().split("/");
        for (String path : paths) {
            try {
                builder.append(URLEncoder.encode(path, "utf-8").replace("+","%20"));
                builder.append("/");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str.startsWith("/") ? "/" + builder.toString() : builder.toString();
    }
}
