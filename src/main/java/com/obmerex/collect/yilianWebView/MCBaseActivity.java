/*
 * Abstract base activity whose subclasses get CSBaseActivity's setup with the action-bar step
 * replaced by an empty override.
 */
package com.obmerex.collect.yilianWebView;

import android.view.View;

/**
 * 页面基类：CSBaseActivity 加上点击监听，不用 actionbar
 */
public abstract class MCBaseActivity extends CSBaseActivity implements View.OnClickListener {

    @Override
    protected void initActionBar() {
    }
}
