// Stand-in for the Weex SDK's URI adapter interface (not served).
package com.taobao.weex.adapter;

import android.net.Uri;

import com.taobao.weex.WXSDKInstance;

public interface URIAdapter {
    String BUNDLE = "bundle";
    String IMAGE = "image";
    String WEB = "web";
    String REQUEST = "request";
    String LINK = "link";
    String VIDEO = "video";
    String FONT = "font";
    String OTHERS = "others";

    Uri rewrite(WXSDKInstance instance, String type, Uri uri);

    Uri rewrite(String bundleURL, String type, Uri uri);
}
