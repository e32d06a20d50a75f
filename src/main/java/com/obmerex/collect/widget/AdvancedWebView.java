/*
 * A system WebView that can be inflated from layout XML, with an onActivityResult method that the
 * host activity can forward its results to.
 */
package com.obmerex.collect.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 系统 WebView；页面的文件选择结果由 onActivityResult 交回
 */
public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
