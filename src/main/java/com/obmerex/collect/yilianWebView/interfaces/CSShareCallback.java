/*
 * Callback reporting one of three outcomes of a share: result, error, cancel.
 */
package com.obmerex.collect.yilianWebView.interfaces;

public interface CSShareCallback {
    public abstract void onResult();
    public abstract void onError();
    public abstract void onCancel();
}
