// Stand-in for the Weex SDK's IRenderStatus (not served): a host view that knows its component.
package com.taobao.weex.ui.view;

public interface IRenderStatus<T> {
    void holdComponent(T component);
}
