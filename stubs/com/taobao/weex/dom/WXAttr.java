// Stand-in for the Weex SDK's component attributes (not served): a map of the tag's attributes.
package com.taobao.weex.dom;

import com.taobao.weex.common.WXImageSharpen;

import java.util.HashMap;
import java.util.Map;

public class WXAttr extends HashMap<String, Object> {
    public WXAttr() {
    }

    public WXAttr(Map<String, Object> attrs) {
        super(attrs);
    }

    public String getImageSrc() {
        Object src = get("src");
        return src == null ? null : src.toString();
    }

    public WXImageSharpen getImageSharpen() {
        Object sharpen = get("sharpen");
        return "sharpen".equals(sharpen) ? WXImageSharpen.SHARPEN : WXImageSharpen.UNSHARPEN;
    }

    public WXImageQuality getImageQuality() {
        Object quality = get("quality");
        if (quality == null) {
            quality = get("imageQuality");
        }
        if (quality != null) {
            for (WXImageQuality q : WXImageQuality.values()) {
                if (q.name().equalsIgnoreCase(quality.toString())) {
                    return q;
                }
            }
        }
        return WXImageQuality.AUTO;
    }
}
