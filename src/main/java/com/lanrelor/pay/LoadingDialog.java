/*
 * A modal loading dialog that inflates dialog_loading and animates its text while shown. The first
 * show triggers onCreate, which finds loadingText, so the animation can start right after
 * super.show; the animation is loaded once and reused.
 */
package com.lanrelor.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * 加载提示
 */
public class LoadingDialog extends Dialog {
    Animation operatingAnim = null;
    private TextView loadingText;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        this.setCanceledOnTouchOutside(false);
        loadingText = (TextView) findViewById(R.id.dialog_loading_text);
    }

    /**
     * Loads the animation on first use only and gives it a linear interpolator, so it moves at an
     * even speed; later shows reuse the same Animation.
     */
    private void anim() {
        if (operatingAnim == null) {
            operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
        }
    }

    public void setResId(int resId) {
    }

    @Override
    public void show() {
        super.show();
        anim();
        loadingText.startAnimation(operatingAnim);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the running animation once the dialog is gone. A dialog never shown has no
        // loadingText yet.
        if (loadingText != null) loadingText.clearAnimation();
    }

}
