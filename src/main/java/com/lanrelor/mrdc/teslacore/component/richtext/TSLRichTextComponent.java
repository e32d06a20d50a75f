/*
 * Weex component that renders its value property as rich text in a TextView, turning the html into
 * displayable text through TSLRichTextUtil and making links in it tappable. Creator is the factory
 * Weex calls to build each instance.
 */
package com.lanrelor.mrdc.teslacore.component.richtext;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.ComponentCreator;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.lanrelor.mrdc.teslacore.util.TSLRichTextUtil;

import java.lang.reflect.InvocationTargetException;

/**
 * 富文本组件（tsl-richtext）：value 为 html 内容
 */
public class TSLRichTextComponent extends WXComponent<TextView> {

    public TSLRichTextComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected TextView initComponentHostView(@NonNull Context context) {
        TextView textView = new TextView(context);
        // LinkMovementMethod makes clickable spans respond to taps; without it links would show
        // but do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }

    @WXComponentProp(name = "value")
    public void setValue(String value) {
        // A null value or a host view that doesn't exist yet leaves the text as it is.
        if (value != null && getHostView() != null) {
            getHostView().setText(TSLRichTextUtil.getRichTextContent(value));
        }
    }

    public static class Creator implements ComponentCreator {
        @Override
        public WXComponent createInstance(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) throws IllegalAccessException, InvocationTargetException, InstantiationException {
            // The factory builds the component directly with the same three arguments the
            // constructor takes.
            return new TSLRichTextComponent(instance, parent, basicComponentData);
        }
    }
}
