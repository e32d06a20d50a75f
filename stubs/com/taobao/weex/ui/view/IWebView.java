// Stand-in for the Weex SDK's web view interface (not served).
package com.taobao.weex.ui.view;

import android.view.View;

public interface IWebView {
    View getView();

    void destroy();

    void loadUrl(String url);

    void loadDataWithBaseURL(String data);

    void reload();

    void goBack();

    void goForward();

    void setShowLoading(boolean shown);

    void setOnErrorListener(OnErrorListener listener);

    void setOnPageListener(OnPageListener listener);

    void postMessage(Object msg);

    void setOnMessageListener(OnMessageListener listener);

    interface OnMessageListener {
        void onMessage(java.util.Map<String, Object> data);
    }

    interface OnErrorListener {
        void onError(String type, Object message);
    }

    interface OnPageListener {
        void onReceivedTitle(String title);

        void onPageStart(String url);

        void onPageFinish(String url, boolean canGoBack, boolean canGoForward);
    }
}
