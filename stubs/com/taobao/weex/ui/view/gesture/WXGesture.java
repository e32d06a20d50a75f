// Stand-in for the Weex SDK's gesture listener (not served).
package com.taobao.weex.ui.view.gesture;

import android.view.View;

public interface WXGesture extends View.OnTouchListener {
}
