// Stand-in for the Weex SDK's image component (not served): an ImageView whose src, rewritten by
// the URIAdapter as an "image" URI, is loaded through the app's IWXImgLoaderAdapter; the result is
// fired as the "load" event.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.HashMap;
import java.util.Map;

public class WXImage extends WXComponent<ImageView> {

    public WXImage(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected ImageView initComponentHostView(@NonNull Context context) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @WXComponentProp(name = "src")
    public void setSrc(String src) {
        if (getHostView() == null || getInstance().getImgLoaderAdapter() == null) {
            return;
        }
        WXImageStrategy strategy = new WXImageStrategy();
        Object placeholder = getBasicComponentData().getAttrs().get("placeholder");
        if (placeholder != null) {
            strategy.placeHolder = getInstance().rewriteUri(Uri.parse(placeholder.toString()), "image").toString();
        }
        strategy.setImageListener(new WXImageStrategy.ImageListener() {
            @Override
            public void onImageFinish(String url, ImageView imageView, boolean result, Map extra) {
                // The SDK's image component also puts the image's natural size into the load
                // event; this stub sends only the success flag.
                Map<String, Object> params = new HashMap<>();
                params.put("success", result);
                fireEvent("load", params);
            }
        });
        String url = getInstance().rewriteUri(Uri.parse(src), "image").toString();
        getInstance().getImgLoaderAdapter().setImage(url, getHostView(), WXImageQuality.AUTO, strategy);
    }
}
