// Stand-in for the Weex SDK's slider component (not served): a FrameLayout container that shows
// one child page at a time.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.ComponentCreator;
import com.taobao.weex.ui.action.BasicComponentData;

import java.lang.reflect.InvocationTargetException;

/**
 * Shows its pages by toggling the visibility of child host views, unlike the Weex slider, which
 * places its children in a swipeable view pager.
 */
public class WXSlider extends WXVContainer<FrameLayout> {
    protected int mCurrentIndex;

    public WXSlider(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public WXSlider(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    @Override
    protected FrameLayout initComponentHostView(@NonNull Context context) {
        return new FrameLayout(context);
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public void setCurrentIndex(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        mCurrentIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChild(i).getHostView();
            if (page != null) {
                page.setVisibility(i == index ? View.VISIBLE : View.GONE);
            }
        }
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("index", index);
        fireEvent("change", params);
    }

    public static class Creator implements ComponentCreator {
        @Override
        public WXComponent createInstance(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) throws IllegalAccessException, InvocationTargetException, InstantiationException {
            return new WXSlider(instance, parent, basicComponentData);
        }
    }
}
