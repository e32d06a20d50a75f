/*
 * Toast-like overlay that adds a given view to the activity's android.R.id.content container, with
 * wrap-content size, 60px side margins and a gravity chosen by the caller. show attaches the view
 * and posts a delayed message, which the handler turns into removal after time seconds; cancel
 * removes the view at once. Both paths update isShowing, which ToastUtils reads to decide whether
 * to cancel before showing another.
 */
package com.obmerex.collect.yilianWebView.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 自定义View通知模块
 */
public class CustomToast {

    /**
     * Durations are in seconds; show multiplies by 1000 for the delay, so SHORT_SHOW's 2.0 becomes
     * 2000 ms.
     */
    public static final double LENGTH_SHOW = 3.5;   //显示3.5S
    public static final double SHORT_SHOW = 2.0;    //显示2.0S
    private Handler handler;
    private double time;    //显示时间
    private Activity mActivity;

    private View mView;
    private FrameLayout.LayoutParams params;

    private boolean isShowing = false;

    private CustomToast(Activity activity, View view, double time,int gravity) {
        this.mActivity = activity;
        this.mView = view;
        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.setMargins(60, 0, 60, 0);
        params.gravity = gravity;
        this.time = time;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 is the auto-hide signal; the parent check skips removal when cancel
                // has already detached the view.
                if (msg.what == 1) {
                    isShowing = false;
                    if (mView.getParent() != null) {
                        ((ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content)).removeView(mView);
                    }
                }
            }
        };
    }

    /**
     * 只 根据传入的View生成一个通知
     */
    public static CustomToast makeView(Activity activity, View view, double time,int gravity) {
        return new CustomToast(activity, view, time,gravity);
    }

    /**
     * 将View显示在Window上
     */
    public void show() {
        ((ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content)).addView(mView, params);
        isShowing = true;
        handler.sendEmptyMessageDelayed(1, (long) (time * 1000));
    }

    /**
     * 主动取消View
     */
    public void cancel() {
        // When the view is already detached, this only clears the flag.
        isShowing = false;
        if (mView.getParent() != null) {
            ((ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content)).removeView(mView);
        }
    }

    /**
     * 判断当前有无正在显示该Toast
     */
    public boolean isShowing() {
        return isShowing;
    }
}
