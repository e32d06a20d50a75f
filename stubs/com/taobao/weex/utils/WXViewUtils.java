// Stand-in for the Weex SDK's view helpers (not served).
package com.taobao.weex.utils;

import android.view.View;

import com.taobao.weex.ui.view.border.BorderDrawable;

public class WXViewUtils {
    public static BorderDrawable getBorderDrawable(View view) {
        if (view != null && view.getBackground() instanceof BorderDrawable) {
            return (BorderDrawable) view.getBackground();
        }
        return null;
    }
}
