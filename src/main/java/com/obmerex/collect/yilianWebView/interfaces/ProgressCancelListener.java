/*
 * Single-method callback run when a progress indicator is cancelled.
 */
package com.obmerex.collect.yilianWebView.interfaces;

public interface ProgressCancelListener {
    void onCancelProgress();
}
