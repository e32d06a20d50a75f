package com.lanrelor.mrdc.teslacore.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * The Weex page that tsl-navigator opens: intent data is the bundle Uri, extras jsonInitData
 * (String) and PACKAGE_NAME.
 */
public class TSLCoreWXPageActivity extends TSLCoreAbsWeexActivity {

    public static final String PACKAGE_NAME = "packageName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainer = new FrameLayout(this);
        setContentView(mContainer);
        mUri = getIntent().getData();
        jsonInitData = getIntent().getStringExtra("jsonInitData");
        if (mUri != null) {
            loadUrl(mUri.toString());
        }
    }
}
