// Stand-in for the Weex SDK's container component (not served): a component holding children.
package com.taobao.weex.ui.component;

import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.ArrayList;
import java.util.List;

public abstract class WXVContainer<T extends ViewGroup> extends WXComponent<T> {
    protected List<WXComponent> mChildren = new ArrayList<>();

    public WXVContainer(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public WXVContainer(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    public void addChild(WXComponent child) {
        addChild(child, -1);
    }

    public void addChild(WXComponent child, int index) {
        if (index < 0 || index > mChildren.size()) {
            mChildren.add(child);
        } else {
            mChildren.add(index, child);
        }
        if (getHostView() != null && child.getHostView() != null) {
            getHostView().addView(child.getHostView(), index < 0 ? -1 : Math.min(index, getHostView().getChildCount()));
        }
    }

    public void remove(WXComponent child, boolean destroy) {
        mChildren.remove(child);
        if (getHostView() != null && child.getHostView() != null) {
            getHostView().removeView(child.getHostView());
        }
        if (destroy) {
            child.destroy();
        }
    }

    public WXComponent getChild(int index) {
        return mChildren.get(index);
    }

    public int getChildCount() {
        return mChildren.size();
    }

    @Override
    public void onActivityDestroy() {
        for (WXComponent child : new ArrayList<>(mChildren)) {
            child.onActivityDestroy();
        }
    }
}
