// Stand-in for the Weex SDK's image sharpen flag (not served).
package com.taobao.weex.common;

public enum WXImageSharpen {
    UNSHARPEN, SHARPEN
}
