/*
 * Builds a non-cancelable TSLCommonDialogFragment from the shared dialog layout, filling in an
 * optional title and an optional content view.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrelor.mrdc.teslacore.R;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLModalAdapterInterface;
import com.lanrelor.mrdc.teslacore.ui.TSLCommonDialogFragment;

public class TSLModalAdapterIml implements TSLModalAdapterInterface {
    @Override
    public TSLCommonDialogFragment makeDialog(Context context, String title, boolean isFull, View contentView) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View msgRoot = inflater.inflate(R.layout.tslcore_dialog_layout, null);
        // An empty or null title keeps the TextView but sets its height to 0, so it takes no
        // space.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) msgRoot.findViewById(R.id.title)).setText(title);
        } else {
            ((TextView) msgRoot.findViewById(R.id.title)).setHeight(0);
        }
        // A given content view is added into img_ly; without one, img_ly is set to GONE.
        if (contentView != null)
            ((LinearLayout) msgRoot.findViewById(R.id.img_ly)).addView(contentView);
        else {
            msgRoot.findViewById(R.id.img_ly).setVisibility(View.GONE);
        }
        TSLCommonDialogFragment customDialog = new TSLCommonDialogFragment(msgRoot, context, isFull);
        // The dialog is returned unshown and non-cancelable; showing it is left to the caller.
        customDialog.setCancelable(false);
        return customDialog;
    }
}
