/*
 * Shows a centered, lightly dimmed dialog with a frame-animated spinner and an optional message,
 * built from the progress_hud layout. The static show method creates the dialog with the
 * ProgressHUD style, sets up the message view, cancel behavior and window attributes, then shows
 * it. The spinner does not start in show; it starts when the window gains focus, because
 * onWindowFocusChanged calls startAnimation.
 */
package com.obmerex.collect.yilianWebView.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.collect.R;

public class ProgressHUD extends Dialog {

	private AnimationDrawable spinner;

	public ProgressHUD(Context context) {
		super(context);
		init(context);
	}

	public ProgressHUD(Context context, int theme) {
		super(context,theme);
		init(context);
	}

	/**
	 * 创建一个对话框相关数据
	 * @param context
	 */
	private void init(Context context) {
		setContentView(R.layout.progress_hud);
		ImageView img = findViewById(R.id.spinnerImageView);
		// The layout must give spinnerImageView an AnimationDrawable background, or this cast
		// throws ClassCastException while the dialog is being constructed.
		spinner = (AnimationDrawable) img.getBackground();
	}

	/**
	 * 窗口焦点改变时的回调
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Starting only once focus arrives means the window is attached before the animation runs,
		// and each regain of focus calls start again.
		if(hasFocus){
			startAnimation();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 开始加载动画
	 */
	public void startAnimation(){
		ImageView img = findViewById(R.id.spinnerImageView);
		AnimationDrawable spinner = (AnimationDrawable) img.getBackground();
		spinner.setVisible(true, true);
		spinner.start();
	}

	/**
	 * 设置文本消息
	 * @param message
	 */
	public void setMessage(CharSequence message) {
		// A null or empty message leaves the view unchanged, so this cannot clear or hide a
		// message that is already shown.
		if (message != null && message.length() > 0) {
			findViewById(R.id.message).setVisibility(View.VISIBLE);
			TextView txt = findViewById(R.id.message);
			txt.setText(message);
			txt.invalidate();
		}
	}

	/**
	 * 显示加载对话框
	 * @param context
	 * @param message
	 * @param indeterminate
	 * @param cancelable
	 * @param cancelListener
	 * @return
	 */
	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
		dialog.setTitle("");
		if(message == null||message.length()==0){
			dialog.findViewById(R.id.message).setVisibility(View.GONE);
		}else{
			TextView msg = dialog.findViewById(R.id.message);
			msg.setText(message);
		}
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// Gravity is written straight into the live attributes object, dimAmount 0.2 (0 means no
		// dim, 1 fully black) is set on that same object, and setAttributes pushes both to the
		// window.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
		return dialog;
	}

}
