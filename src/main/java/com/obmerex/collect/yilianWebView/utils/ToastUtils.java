/*
 * Shows short in-app notices by inflating a text layout and attaching it to an activity's content
 * view through CustomToast, instead of using the system Toast. Plain and error notices share one
 * static slot and success notices use another, so at most one of each kind is tracked at a time. A
 * new request while one is showing cancels it on the main thread and recurses to show the new one.
 * When no activity is passed, the top activity from AppMgr is used, and the call returns quietly
 * if there is none.
 */
package com.obmerex.collect.yilianWebView.utils;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obmerex.collect.R;
import com.obmerex.collect.yilianWebView.AppMgr;
import com.obmerex.collect.yilianWebView.view.CustomToast;

/**
 * 自定义View通知工具类
 */
@SuppressWarnings("ALL")
public class ToastUtils {

    /**
     * Holds the latest plain or error toast; its isShowing flag decides whether a new request must
     * cancel it first.
     */
    private static CustomToast toast;


    private static CustomToast successToast;

    public static void showToast(int resId) {
        showToast(resId, Gravity.CENTER);
    }

    public static void showToast(String message) {
        showToast(null, message, Gravity.CENTER);
    }

    public static void showToast(Activity mActivity, String message) {
        showToast(mActivity, message, Gravity.CENTER);
    }

    /**
     * The string is resolved through the top activity's application context, so with no top
     * activity the call does nothing.
     */
    public static void showToast(int resId, int gravity) {
        if (AppMgr.getTopActivity() != null) {
            showToast(null, AppMgr.getTopActivity().getApplicationContext().getString(resId), gravity);
        }
    }

    /**
     * 仅在主线程中显示或隐藏通知
     */
    public static void showToast(final Activity mActivity, final String message, final int gravity) {
        if (toast != null && toast.isShowing()) {
            // Called from another thread while a toast is showing, this branch does nothing and
            // the new message is dropped.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                LogUtil.info("主线程:隐藏");
                toast.cancel();
                toast = null;
                // After the cancel and the cleared slot, the recursive call takes the else branch,
                // so it recurses at most once.
                showToast(mActivity, message, gravity);
            }
        } else {
            try {
                Activity activity = mActivity;
                if (activity == null) activity = AppMgr.getTopActivity();

                if (activity == null) return;
                // The toast_view root must be a TextView because it is cast directly; any
                // exception here is logged and swallowed.
                TextView textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.toast_view, null);
                textView.setText(message);
                toast = CustomToast.makeView(activity, textView, CustomToast.SHORT_SHOW, gravity);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    toast.show();
                    LogUtil.info("主线程:显示");
                }
            } catch (Exception e) {
                LogUtil.info("ToastError:" + e.toString());
            }
        }
    }

    public static void showErrorToast(int resId) {
        showToast(resId);
    }

    public static void showErrorToast(String resId) {
        showToast(resId);
    }

    /**
     * Same cancel-and-recurse flow as showToast, but it uses the toast_view_success layout, writes
     * into its toast_text child, and always uses the top activity with centered gravity.
     */
    public static void showSuccessToast(String message) {
        if (successToast != null && successToast.isShowing()) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                LogUtil.info("主线程:隐藏");
                successToast.cancel();
                successToast = null;
                showSuccessToast(message);
            }
        } else {
            try {
                Activity activity = AppMgr.getTopActivity();
                if (activity == null) return;
                View messageView = LayoutInflater.from(activity).inflate(R.layout.toast_view_success, null);
                TextView textView = messageView.findViewById(R.id.toast_text);
                textView.setText(message);
                successToast = CustomToast.makeView(activity, messageView, CustomToast.SHORT_SHOW, Gravity.CENTER);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    LogUtil.info("主线程:显示");
                    successToast.show();
                }
            } catch (Exception e) {
                LogUtil.info("ToastError:" + e.toString());
            }
        }
    }
}
