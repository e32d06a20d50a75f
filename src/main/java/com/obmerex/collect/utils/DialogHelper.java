/*
 * Factory methods that build dialogs without showing them: a non-dismissable-by-touch loading
 * spinner and a one-button message box. Callers own the returned Dialog and must show and dismiss
 * it.
 */
package com.obmerex.collect.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.obmerex.collect.R;

public class DialogHelper {

    /**
     * 加载中对话框，由调用方 show / dismiss
     */
    public static Dialog loadingDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.ProgressHUD);
        dialog.setContentView(new ProgressBar(activity));
        // Only touches outside are blocked; the dialog stays cancelable, so the back key can still
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 提示对话框，由调用方 show
     */
    public static Dialog confirm(Context context, String msg, DialogInterface.OnClickListener listener) {
        // The positive button uses the system "OK" label; the listener receives its click, and the
        // dialog closes after the click.
        return new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .create();
    }
}
