/*
 * Shows toast and loading dialogs for Weex pages. Each dialog is built through the modal adapter
 * from TSLModuleAdapterManager and kept in a field. While that field is set, a new call updates
 * the existing dialog instead of opening a second one. Toasts close themselves through a delayed
 * handler message, while the loading dialog stays until hideLoading is called.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXUtils;
import com.lanrelor.mrdc.teslacore.R;
import com.lanrelor.mrdc.teslacore.ui.TSLCommonDialogFragment;

import java.util.Map;

/**
 * 模块：模态框
 */
public class TSLModalModule extends WXModule {

    /**
     * Non-null only while a toast is showing. showToast uses it to tell whether to reuse the
     * dialog, and hideToast clears it.
     */
    public TSLCommonDialogFragment ToastDialog;
    /**
     * Non-null only while the loading dialog is showing. There is no timer, so only hideLoading
     * clears it.
     */
    public TSLCommonDialogFragment LoadingDialog;
    // Delayed message 1 hides the current toast
    Handler handler = new Handler() {

        // Every message reaching this handler hides the toast, whatever its what-code, and this
        // module only ever sends message 1.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideToast();
        }
    };

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (handler != null) {
            // Drops any pending auto-hide so hideToast does not run after the page's activity is
            // gone.
            handler.removeMessages(1);
        }
    }


    @JSMethod(uiThread = true)
    public void showToast(Map<String, Object> config) {

        if (mWXSDKInstance.getContext() == null) {
            return;
        }
        // The duration is in milliseconds and defaults to 1500 when the key is absent;
        // WXUtils.getInt converts numeric or string values.
        int duration = 1500;
        if (config.get("duration") == null) {
            duration = 1500;
        } else {
            duration = WXUtils.getInt(config.get("duration"));
        }

        ImageView loadingImageView = null;

        // An image is shown only for a non-blank value, and it is loaded through the page
        // instance's image loader adapter into a fresh ImageView.
        if (config.get("image") != null && !TextUtils.isEmpty(config.get("image").toString())) {
            loadingImageView = new ImageView(mWXSDKInstance.getContext());
            mWXSDKInstance.getImgLoaderAdapter().setImage(config.get("image").toString(), loadingImageView, null, null);
        }

        // While a toast is already showing, only its title and image row change, and the mask flag
        // of the new call is ignored.
        if (ToastDialog != null) {

            ((TextView) ToastDialog.getCustomView().findViewById(R.id.title)).setText(config.containsKey("title") ? config.get("title").toString() : "");
            LinearLayout imgly = (LinearLayout) ToastDialog.getCustomView().findViewById(R.id.img_ly);
            if (loadingImageView != null) {
                imgly.removeAllViews();
                imgly.addView(loadingImageView);
                imgly.setVisibility(View.VISIBLE);
            } else {
                imgly.setVisibility(View.GONE);
            }

            // The old timer is cancelled before a new one is queued, so each call restarts the
            // countdown. For example, two calls 1000 ms apart with duration 1500 hide the toast
            // 2500 ms after the first call.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, duration);
            return;
        }

        // The mask turns on only when the value equals the string "true"; a boolean true fails
        // String equality and leaves it off.
        ToastDialog = TSLModuleAdapterManager.getInstance().getTslModalAdapterInterface().makeDialog(mWXSDKInstance.getContext(),
                config.get("title") != null ? config.get("title").toString() : "",
                config.get("mask") != null && config.get("mask").equals("true"), loadingImageView);
        // This requires the page context to be an Activity, because the cast throws otherwise.
        ToastDialog.showAllowingStateLoss(((Activity) mWXSDKInstance.getContext()).getFragmentManager(), "toast");

        if (handler != null) {
            handler.sendEmptyMessageDelayed(1, duration);
        }
    }

    @JSMethod(uiThread = true)
    public void showLoading(Map<String, String> config) {

        if (mWXSDKInstance.getContext() == null) {
            return;
        }

        // A repeated call only replaces the title, so nested showLoading calls need just one
        // hideLoading.
        if (LoadingDialog != null) {
            ((TextView) LoadingDialog.getCustomView().findViewById(R.id.title)).setText(config.containsKey("title") ? config.get("title") : "");
            return;
        }

        // A white fading-circle spinner is used as the dialog's image view.
        SpinKitView loadingImageView = new SpinKitView(mWXSDKInstance.getContext());
        FadingCircle circle = new FadingCircle();
        circle.setColor(Color.WHITE);
        loadingImageView.setIndeterminateDrawable(circle);

        LoadingDialog = TSLModuleAdapterManager.getInstance().getTslModalAdapterInterface().makeDialog(mWXSDKInstance.getContext(), config.get("title"),
                config.get("mask") != null && config.get("mask").equals("true"), loadingImageView);
        LoadingDialog.showAllowingStateLoss(((Activity) mWXSDKInstance.getContext()).getFragmentManager(), "loading");
    }

    @JSMethod(uiThread = true)
    public void hideLoading() {
        // Setting the field back to null lets the next showLoading build a new dialog instead of
        // updating a dismissed one.
        if (LoadingDialog != null) {
            LoadingDialog.dismissAllowingStateLoss();
            LoadingDialog = null;
        }
    }

    @JSMethod(uiThread = true)
    public void hideToast() {

        // This runs both from the handler timer and from script, and the null check makes a second
        // call a no-op.
        if (ToastDialog != null) {
            ToastDialog.dismissAllowingStateLoss();
            ToastDialog = null;
        }
    }
}
