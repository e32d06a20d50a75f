// Stand-in for the Weex SDK's render strategy flag (not served).
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC, APPEND_ONCE
}
