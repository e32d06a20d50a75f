/*
 * Stand-in for kerkee's KCWebView (com.kercer:kerkee, not served): a plain android.webkit.WebView.
 */
package com.kercer.kerkee.webview;

import android.content.Context;
import android.webkit.WebView;

public class KCWebView extends WebView {
    public KCWebView(Context context) {
        super(context);
    }
}
