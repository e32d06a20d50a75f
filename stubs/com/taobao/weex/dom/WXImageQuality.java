// Stand-in for the Weex SDK's image quality flag (not served).
package com.taobao.weex.dom;

public enum WXImageQuality {
    ORIGINAL, LOW, NORMAL, HIGH, AUTO
}
