package com.lanrelor.mrdc.teslacore.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.lanrelor.mrdc.teslacore.util.TSLConfigUtil;

/**
 * The Weex page that tsl-navigator opens: intent data is the bundle Uri, extras jsonInitData
 * (String) and PACKAGE_NAME, whose app.json sets up the window for this page.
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
            TSLConfigUtil.config(this, getIntent().getStringExtra(PACKAGE_NAME), mUri.getLastPathSegment(), mInstance);
            loadUrl(mUri.toString());
        }
    }
}
