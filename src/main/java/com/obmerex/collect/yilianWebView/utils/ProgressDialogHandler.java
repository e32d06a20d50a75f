/*
 * Main-thread Handler that shows or dismisses a ProgressHUD on message codes 1 and 2, so code on
 * any thread can drive the spinner by sending messages. The HUD is created on the first show,
 * shown again if it was hidden, and released on dismiss. When the user cancels it, the cancel
 * listener hears of it.
 */
package com.obmerex.collect.yilianWebView.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obmerex.collect.yilianWebView.interfaces.ProgressCancelListener;

/**
 * what 1 显示 ProgressHUD，what 2 关闭
 */
public class ProgressDialogHandler extends Handler {
    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    private ProgressHUD progressHUD;
    private Context context;
    private boolean cancelable;
    private ProgressCancelListener mProgressCancelListener;

    public ProgressDialogHandler(Context context, ProgressCancelListener mProgressCancelListener, boolean cancelable) {
        // Bound to the main looper whatever thread builds the handler, since dialogs must be
        // touched on the UI thread.
        super(Looper.getMainLooper());
        this.context = context;
        this.mProgressCancelListener = mProgressCancelListener;
        this.cancelable = cancelable;
    }

    private void initProgressDialog() {
        // Created on the first show request; cancelable decides whether the back key can cancel
        // it.
        if (progressHUD == null) {
            progressHUD = ProgressHUD.show(context, "", true, cancelable, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A user cancel is forwarded so the caller can abort the work behind the
                    // spinner.
                    mProgressCancelListener.onCancelProgress();
                }
            });
        } else if (!progressHUD.isShowing()) {
            progressHUD.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressHUD != null) {
            progressHUD.dismiss();
            // Cleared so the next show request builds a fresh HUD instead of reusing a dismissed
            // one.
            progressHUD = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message code is ignored.
        switch (msg.what) {
            case SHOW_PROGRESS_DIALOG:
                initProgressDialog();
                break;
            case DISMISS_PROGRESS_DIALOG:
                dismissProgressDialog();
                break;
        }
    }
}
