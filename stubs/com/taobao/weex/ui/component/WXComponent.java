// Stand-in for the Weex SDK's component base class (not served). createView() makes the host view
// through initComponentHostView; updateProperties() hands each attribute to setProperty and, when
// that does not take it, to the public @WXComponentProp setter of that name. Events fire only when
// bound on the tag, and go to the instance (no JavaScript runs).
package com.taobao.weex.ui.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.view.IRenderStatus;
import com.taobao.weex.utils.WXUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final WXVContainer mParent;
    private BasicComponentData mBasicComponentData;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mParent = parent;
        mBasicComponentData = basicComponentData;
        if (instance != null) {
            instance.addComponent(this);
        }
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    protected T initComponentHostView(@NonNull Context context) {
        return null;
    }

    @SuppressWarnings("unchecked")
    public void createView() {
        mHost = initComponentHostView(getContext());
        if (mHost instanceof IRenderStatus) {
            ((IRenderStatus) mHost).holdComponent(this);
        }
    }

    public T getHostView() {
        return mHost;
    }

    public Context getContext() {
        return mInstance == null ? null : mInstance.getContext();
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getInstanceId() {
        return mInstance == null ? null : mInstance.getInstanceId();
    }

    public WXVContainer getParent() {
        return mParent;
    }

    public String getRef() {
        return mBasicComponentData == null ? null : mBasicComponentData.getRef();
    }

    public BasicComponentData getBasicComponentData() {
        return mBasicComponentData;
    }

    protected boolean setProperty(String key, Object param) {
        return false;
    }

    public void updateProperties(Map<String, Object> props) {
        if (props == null) {
            return;
        }
        for (Map.Entry<String, Object> e : props.entrySet()) {
            if (mBasicComponentData != null) {
                mBasicComponentData.getAttrs().put(e.getKey(), e.getValue());
            }
            if (!setProperty(e.getKey(), e.getValue())) {
                invokeProp(e.getKey(), e.getValue());
            }
        }
    }

    private void invokeProp(String name, Object value) {
        for (Method m : getClass().getMethods()) {
            WXComponentProp prop = m.getAnnotation(WXComponentProp.class);
            if (prop == null || !prop.name().equals(name) || m.getParameterTypes().length != 1) {
                continue;
            }
            Class<?> type = m.getParameterTypes()[0];
            Object arg;
            if (type == String.class) {
                arg = WXUtils.getString(value, null);
            } else if (type == boolean.class || type == Boolean.class) {
                arg = WXUtils.getBoolean(value, false);
            } else if (type == int.class || type == Integer.class) {
                arg = WXUtils.getInt(value);
            } else if (type == float.class || type == Float.class) {
                arg = WXUtils.getFloat(value);
            } else {
                arg = value;
            }
            try {
                m.invoke(this, arg);
            } catch (Exception ex) {
                throw new RuntimeException("cannot set " + name, ex);
            }
            return;
        }
    }

    public void refreshData(WXComponent component) {
    }

    public void readyToRender() {
    }

    public void addEvent(String type) {
        if (mBasicComponentData != null && !mBasicComponentData.getEvents().contains(type)) {
            mBasicComponentData.getEvents().add(type);
        }
    }

    public boolean containsEvent(String event) {
        return mBasicComponentData != null && mBasicComponentData.getEvents().contains(event);
    }

    public void fireEvent(String type) {
        fireEvent(type, new HashMap<String, Object>());
    }

    public void fireEvent(String type, Map<String, Object> params) {
        if (mInstance != null && containsEvent(type)) {
            mInstance.fireEvent(getRef(), type, params);
        }
    }

    public void onActivityDestroy() {
    }

    public void destroy() {
        mHost = null;
    }
}
