/*
 * Event carrying one mutable refresh flag; unlike AppraiseSubmitSuccessEvent, it does not extend
 * BaseEvent.
 */
package com.obmerex.collect.yilianWebView.event;

public class RefreshMessageEvent {
    boolean isRefresh;

    public RefreshMessageEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }
}
