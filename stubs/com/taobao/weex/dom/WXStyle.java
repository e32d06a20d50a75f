// Stand-in for the Weex SDK's component styles (not served): a map of the tag's styles.
package com.taobao.weex.dom;

import com.taobao.weex.utils.WXUtils;

import java.util.HashMap;

public class WXStyle extends HashMap<String, Object> {
    public float getBorderRadius() {
        Object radius = get("borderRadius");
        return radius == null ? 0 : WXUtils.getFloat(radius);
    }
}
