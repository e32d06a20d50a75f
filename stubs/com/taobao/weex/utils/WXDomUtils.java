// Stand-in for the Weex SDK's layout helpers (not served): the host view's size inside padding.
package com.taobao.weex.utils;

import android.view.View;

import com.taobao.weex.ui.component.WXComponent;

public class WXDomUtils {
    public static float getContentWidth(WXComponent component) {
        View v = component.getHostView();
        return v == null ? 0 : Math.max(0, v.getWidth() - v.getPaddingLeft() - v.getPaddingRight());
    }

    public static float getContentHeight(WXComponent component) {
        View v = component.getHostView();
        return v == null ? 0 : Math.max(0, v.getHeight() - v.getPaddingTop() - v.getPaddingBottom());
    }
}
