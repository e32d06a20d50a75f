// Stand-in for the Weex SDK's component data (not served): ref, tag type, attributes, styles and
// bound events of one tag.
package com.taobao.weex.ui.action;

import com.taobao.weex.dom.WXAttr;
import com.taobao.weex.dom.WXEvent;
import com.taobao.weex.dom.WXStyle;

import java.util.Map;

public class BasicComponentData {
    public String mRef;
    public String mComponentType;
    public String mParentRef;
    private final WXAttr mAttributes = new WXAttr();
    private final WXStyle mStyles = new WXStyle();
    private final WXEvent mEvents = new WXEvent();

    public BasicComponentData(String ref, String componentType, String parentRef) {
        mRef = ref;
        mComponentType = componentType;
        mParentRef = parentRef;
    }

    public String getRef() {
        return mRef;
    }

    public String getComponentType() {
        return mComponentType;
    }

    public WXAttr getAttrs() {
        return mAttributes;
    }

    public WXStyle getStyles() {
        return mStyles;
    }

    public WXEvent getEvents() {
        return mEvents;
    }

    public void addAttr(Map<String, Object> attrs) {
        if (attrs != null) {
            mAttributes.putAll(attrs);
        }
    }

    public void addStyle(Map<String, Object> styles) {
        if (styles != null) {
            mStyles.putAll(styles);
        }
    }
}
