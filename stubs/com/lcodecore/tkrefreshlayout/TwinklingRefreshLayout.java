package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for TwinklingRefreshLayout (not served): a plain container that keeps its settings and
 * refresh listener; it draws no pull header.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private boolean enableLoadmore = true;
    private boolean autoLoadMore;
    private RefreshListenerAdapter refreshListener;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setAutoLoadMore(boolean auto) {
        autoLoadMore = auto;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        refreshListener = listener;
    }
}
