/*
 * Builds the privacy dialogs: a general one with up to two buttons and a child one with a single
 * button. Each shows the title in a TextView and the HTML notice in a WebView. Buttons only call
 * the supplied listeners with the dialog and an index (0 left, 1 right), so closing the dialog is
 * left to those listeners. Links tapped in the general dialog's notice go to the PrivacyCheckUtils
 * callback instead of opening. The child dialog clears ChildPrivacyCheckUtils' showing flag
 * whenever it is dismissed or cancelled.
 */
package com.lanrelor.zjprivacy.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanrelor.zjprivacy.ChildPrivacyCheckUtils;
import com.lanrelor.zjprivacy.PrivacyCheckUtils;
import com.lanrelor.zjprivacy.R;

import java.io.UnsupportedEncodingException;

public final class DialogHelper {
    /**
     * Single-button variant: the right listener is null, so the right button is hidden and the
     * left one takes the full-width background.
     */
    public static Dialog showTip(Context context, String title,
                                 String message, DialogInterface.OnClickListener listener, String btnName) {
        return showConfirm(context, title, message, listener,null,btnName,null);
    }

    public static Dialog showConfirm(Context context, String title,
                                     String message, final DialogInterface.OnClickListener leftListener, final DialogInterface.OnClickListener rightListener,String leftButtonName,String rightButtonName) {
        final Dialog dialog = new Dialog(context, R.style.CrisisDialog);
        dialog.setContentView(R.layout.dialog_privacy);
        // An empty or null title hides the title view instead of leaving a blank line.
        if(!TextUtils.isEmpty(title)) {
            TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }else{
            dialog.findViewById(R.id.tv_title).setVisibility(View.GONE);
        }
        // The view with id tv_content is a WebView, not a TextView.
        WebView wv_privacy = (WebView) dialog.findViewById(R.id.tv_content);
        wv_privacy.getSettings().setJavaScriptEnabled(true);
        wv_privacy.setWebViewClient(new WebViewClient(){
            //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Relies on PrivacyCheckUtils.checkPrivacy having set the callback. Every tapped
                // link is reported there, and returning true keeps the WebView from loading it.
                PrivacyCheckUtils.staticPrivacyCallBack.onClickPrivacy(url);
                return true;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                PrivacyCheckUtils.staticPrivacyCallBack.onClickPrivacy(request.getUrl().toString());
                return true;
            }
        });
        try {
            // The HTML is passed base64-encoded so that characters such as '#' or '%' in the
            // notice are not read as URL syntax by loadData.
            message = Base64.encodeToString(message.getBytes("UTF-8"),Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        wv_privacy.loadData(message, "text/html; charset=utf-8", "base64");
        TextView left_button = (TextView) dialog.findViewById(R.id.btn_left);
        TextView right_button = (TextView) dialog.findViewById(R.id.btn_right);
        // Hiding one button also hides the divider and gives the other button the full-width
        // background. If both listeners are null, both buttons are hidden.
        if(leftListener==null) {
            dialog.findViewById(R.id.line).setVisibility(View.GONE);
            left_button.setVisibility(View.GONE);
            right_button.setBackground(context.getResources().getDrawable(R.drawable.bg_dialog_btn_whole));
        }else {
            left_button.setText(leftButtonName);
            left_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    leftListener.onClick(dialog,0);
                }
            });
        }
        if(rightListener==null) {
            dialog.findViewById(R.id.line).setVisibility(View.GONE);
            right_button.setVisibility(View.GONE);
            left_button.setBackground(context.getResources().getDrawable(R.drawable.bg_dialog_btn_whole));
        }else {
            right_button.setText(rightButtonName);
            right_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightListener.onClick(dialog,1);
                }
            });
        }
        // Back presses and outside taps cannot close this dialog, so the user must tap one of the
        // buttons.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     *
     *
     * @param context           上下文
     * @param title             标题
     * @param message           内容
     * @param leftListener      左边按钮点击事件，不能为空
     */
    public static Dialog showChildConfirm(Context context, String title,
                                             String message, final DialogInterface.OnClickListener leftListener) {
        final Dialog dialog = new Dialog(context, R.style.CrisisDialog);
        dialog.setContentView(R.layout.dialog_privacy_child);
        // Unlike showConfirm, the title is set even when empty and its view is never hidden.
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setText(title);
        WebView wv_privacy = (WebView) dialog.findViewById(R.id.tv_content);
        wv_privacy.getSettings().setJavaScriptEnabled(true);
        try {
            message = Base64.encodeToString(message.getBytes("UTF-8"),Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        wv_privacy.loadData(message, "text/html; charset=utf-8", "base64");
        TextView left_button = (TextView) dialog.findViewById(R.id.btn_left);
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftListener.onClick(dialog,0);
            }
        });
        // Either way of closing resets the flag, so a later check can open the dialog again. This
        // dialog stays cancelable, so a back press closes it without running the button listener
        // or storing any version.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ChildPrivacyCheckUtils.isChildPrivacyDialogShowing = false;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ChildPrivacyCheckUtils.isChildPrivacyDialogShowing = false;
            }
        });
        dialog.show();
        return dialog;
    }

}
