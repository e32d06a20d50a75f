/*
 * Listener for clicks on a dialog's left and right buttons, each passed the view.
 */
package com.obmerex.collect.yilianWebView.interfaces;

import android.view.View;

public interface DialogOnClickListener {
    void clickLeftButton(View view);
    void clickRightButton(View view);
}
