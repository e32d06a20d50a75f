package com.github.ybq.android.spinkit;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Stand-in for Android-SpinKit (not served): a ProgressBar that shows the sprite given to
 * setIndeterminateDrawable.
 */
public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
