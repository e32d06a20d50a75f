/*
 * Wraps a prebuilt view in a titleless, transparent, undimmed dialog whose touch behaviour depends
 * on isFull, and can show it even after the activity has saved its state.
 */
package com.lanrelor.mrdc.teslacore.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog that shows a given view (the toast and loading boxes of tsl-modal). With isFull (the
 * mask) the page behind takes no touches; without it touches outside the box reach the page.
 */
public class TSLCommonDialogFragment extends DialogFragment {

    private View customView;
    private boolean isFull;

    public TSLCommonDialogFragment() {
    }

    public TSLCommonDialogFragment(View customView, Context context, boolean isFull) {
        this.customView = customView;
        this.isFull = isFull;
    }

    public View getCustomView() {
        return customView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A view can have only one parent, so it is detached first; this lets the same view be
        // shown again after an earlier dialog.
        if (customView.getParent() != null) {
            ((ViewGroup) customView.getParent()).removeView(customView);
        }
        dialog.setContentView(customView);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (!isFull) {
            // Lets touches outside the dialog window pass to the windows behind it.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        return dialog;
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // Unlike show, this does not throw after onSaveInstanceState; the dialog may then be
        // missing once the activity is restored.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
