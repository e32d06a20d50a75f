// Stand-in for the Weex SDK's image strategy (not served).
package com.taobao.weex.common;

import android.widget.ImageView;

import java.util.Map;

public class WXImageStrategy {
    public boolean isClipping;
    public boolean isSharpen;
    public int blurRadius;
    public String placeHolder;
    private ImageListener listener;

    public ImageListener getImageListener() {
        return listener;
    }

    public void setImageListener(ImageListener listener) {
        this.listener = listener;
    }

    public interface ImageListener {
        void onImageFinish(String url, ImageView imageView, boolean result, Map extra);
    }
}
