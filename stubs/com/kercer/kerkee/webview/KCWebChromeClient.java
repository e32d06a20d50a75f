/*
 * Stand-in for kerkee's KCWebChromeClient (com.kercer:kerkee, not served): a WebChromeClient that
 * also offers the pre-5.0 file chooser hook.
 */
package com.kercer.kerkee.webview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public class KCWebChromeClient extends WebChromeClient {
    /** Called by old WebViews for an input of type file; the default answers no file. */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uploadFile.onReceiveValue(null);
    }
}
