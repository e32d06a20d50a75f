/*
 * Base for popup windows built lazily for an activity: getWindow calls the subclass's initWindow
 * on first use and caches the result in window. backgroundAlpha changes the host activity window's
 * alpha and adds FLAG_DIM_BEHIND.
 */
package com.obmerex.collect.yilianWebView.window;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {

	protected final Activity activity;
	protected PopupWindow window;

	public BasePopupWindow(Activity context) {
		this.activity = context;
	}

	protected abstract PopupWindow initWindow();

	public PopupWindow getWindow() {
		if (window == null) {
			window = initWindow();
		}
		return window;
	}
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		activity.getWindow().setAttributes(lp);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
}
