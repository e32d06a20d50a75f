/*
 * Declares a factory that builds a TSLCommonDialogFragment from a Context, a title, the isFull
 * flag and a content view supplied by the caller.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;
import android.view.View;

import com.lanrelor.mrdc.teslacore.ui.TSLCommonDialogFragment;

public interface TSLModalAdapterInterface {

    TSLCommonDialogFragment makeDialog(Context context, String title, boolean isFull, View contentView);
}
