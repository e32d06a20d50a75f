/*
 * Loads images into Weex image views with Glide, doing all the work on the UI thread. Each request
 * takes exactly one path: the placeholder alone when the url is empty or ends with the
 * placeholder, an animated GIF, inline base64 data decoded to bytes, or otherwise a bitmap load at
 * original size. On that last path a custom target shrinks bitmaps whose longest side exceeds
 * ScreenUtil.maxSize[0], rounds their corners using the view's borderRadius field, and reports
 * success or failure to the strategy's image listener. A remote placeholder is loaded only after a
 * failure.
 */
package com.lanrelor.mrdc.teslacore.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.lanrelor.mrdc.teslacore.util.CommonUtils;
import com.lanrelor.mrdc.teslacore.util.ScreenUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Glide实现图片处理类
 */
public class ImageAdapter implements IWXImgLoaderAdapter {

    /**
     *
     * @param url 图片url
     * @param view 需要展示图片的视图
     * @param quality 图片质量
     * @param strategy 图片控制策略
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void setImage(final String url, final ImageView view,
                         WXImageQuality quality, final WXImageStrategy strategy) {
        //在UI线程中加载图片
        WXSDKManager.getInstance().postOnUiThread(
                new Runnable() {
                    // Posted with zero delay. Returning early when the view or its layout params
                    // are missing means neither Glide nor the image listener is ever called.
                    @Override
                    public void run() {
                        //如果view的layout为空，则不再加载
                        if (view == null || view.getLayoutParams() == null) {
                            return;
                        }
                        Drawable placeHolderDrawable = null;
                        String placeHolder = "";
                        //如果存在占位图，设置占位图
                        if (strategy != null && !TextUtils.isEmpty(strategy.placeHolder)) {
                            placeHolder = strategy.placeHolder;
                            // The placeholder is treated as a local file path; createFromPath
                            // yields a drawable only when that path decodes as an image, otherwise
                            // null.
                            placeHolderDrawable = Drawable.createFromPath(Uri.parse(strategy.placeHolder).getEncodedPath());
                        }
                        //确定存在图片链接url时，进行后续加载
                        if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(placeHolder)) {
                            //url存在，却不可用（为占位图），则加载占位图
                            if (!TextUtils.isEmpty(placeHolder) && (TextUtils.isEmpty(url) || url.endsWith(placeHolder))) {
                                // The placeholder wins when the url is empty or merely ends with
                                // the placeholder text, and no other step runs.
                                Glide.with(view.getContext())
                                        .load(placeHolder)
                                        .into(view);
                                return;
                            }
                            //url存在，且gif图，则直接加载gif图
                            if(url.endsWith("gif")) {
                                // This is a suffix test on the url text, not on the content, and
                                // it loads through the application context instead of the view's.
                                Glide.with(WXEnvironment.getApplication())
                                        .asGif().load(url).into(view);
                                return;
                            }
                            //url存在，且为base64编码格式，则直接加载
                            if(isBase64Img(url)){
                                // The text after the first comma is the payload; isBase64Img
                                // already guaranteed that the prefix contains one.
                                String base64Str = url.split(",")[1];
                                byte[] decodedString = Base64.decode(base64Str, Base64.DEFAULT);
                                Glide.with(view.getContext())
                                        .asBitmap()
                                        .load(decodedString)
                                        .apply(new RequestOptions().dontAnimate())
                                        .into(view);
                                return;
                            }
                            //对url的图片进行处理
                            Object borderRadiusObj = CommonUtils.getFieldValue(view, "borderRadius");
                            //获取圆角半径
                            float cornerRadius = 0;
                            if (null != borderRadiusObj && borderRadiusObj instanceof float[]) {
                                float[] borderRadius = (float[]) borderRadiusObj;
                                if (borderRadius.length > 0) {
                                    cornerRadius = borderRadius[0];
                                }
                            }

                            //当url为网络图片，且存在本地占位图时
                            //该占位图同时作为加载中和加载失败时的图片
                            boolean isHttpLoad = url.startsWith("http");
                            // The local placeholder drawable serves as Glide's placeholder and
                            // error image only for http urls; otherwise both stay null.
                            boolean defaultDraWableAsPlaceholder = isHttpLoad && placeHolderDrawable != null;

                            //根据上下文中的宽度适配后最终图片的宽度 http_limit_width
                            ScreenUtil.getInstance(((Activity) view.getContext()));
                            int maxSize = ScreenUtil.DisplayWidth;
                            int http_limit_width = maxSize;
                            //如果view设置了宽度，则按750基准换算
                            if (view.getLayoutParams().width > 0) {
                                http_limit_width = view.getLayoutParams().width * 750 / maxSize;
                            }

                            /* 判断本地的path是否存在，并且当前图片是否是是http 如果是的话，则占位图使用placeHolder*/
                            String http_placholder = "";
                            // A placeholder is kept as a remote url only when it starts with
                            // "http" and could not be opened as a local drawable. It is used only
                            // in onLoadFailed.
                            if (!TextUtils.isEmpty(placeHolder) && placeHolder.startsWith("http")) {
                                if (placeHolderDrawable == null) {
                                    http_placholder = placeHolder;
                                }
                            }

                            // Copied into finals so the anonymous target below can capture them.
                            final String finalHttpPlaceholder = http_placholder;
                            final float finalCornerRadius = cornerRadius;
                            //开始加载图片
                            BitmapImageViewTarget target = new BitmapImageViewTarget(view) {
                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    // The superclass shows errorDrawable first. The listener then
                                    // gets false with an empty map, and finally a remote
                                    // placeholder, if any, is loaded over the view.
                                    super.onLoadFailed(errorDrawable);
                                    Map<String, String> extra = new HashMap<>();
                                    if (strategy != null && strategy.getImageListener() != null) {
                                        strategy.getImageListener().onImageFinish(url, view, false, extra);
                                    }
                                    if(!TextUtils.isEmpty(finalHttpPlaceholder))
                                        Glide.with(view.getContext()).load(finalHttpPlaceholder).into(view);
                                }

                                @Override
                                protected void setResource(final Bitmap resource) {
                                    // A null bitmap sets nothing and skips the listener.
                                    if (resource == null) {
                                        return ;
                                    }
                                    int height = resource.getHeight();
                                    int width = resource.getWidth();
                                    int max = Math.max(width, height);

                                    //处理加载后的内存：最大边长不超过 ScreenUtil.maxSize[0]
                                    ScreenUtil.getInstance(((Activity) view.getContext()));
                                    if (max > ScreenUtil.maxSize[0]) {
                                        ScreenUtil.getInstance(((Activity) view.getContext()));
                                        // For example, with maxSize[0] at 2048, a 4096x1000 bitmap
                                        // gets a factor of 0.5 and becomes 2048x500, keeping its
                                        // aspect ratio.
                                        float scaleFactor = (float) ScreenUtil.maxSize[0] / max;
                                        Matrix m = new Matrix();
                                        m.postScale(scaleFactor, scaleFactor);
                                        // The matrix produces a new scaled bitmap. Filtering is
                                        // off, so the scaling is nearest-neighbour.
                                        Bitmap scaledBitmap = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight(), m, false);
                                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(WXEnvironment.getApplication().getResources(), scaledBitmap);
                                        circularBitmapDrawable.setCornerRadius(finalCornerRadius);
                                        view.setImageDrawable(circularBitmapDrawable);
                                    } else {
                                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(WXEnvironment.getApplication().getResources(), resource);
                                        circularBitmapDrawable.setCornerRadius(finalCornerRadius);
                                        view.setImageDrawable(circularBitmapDrawable);
                                    }
                                    //图片加载结束后，可以在ImageListener获取结果
                                    if (strategy != null && strategy.getImageListener() != null) {
                                        // Success passes a null extra map, while failure passes an
                                        // empty one.
                                        strategy.getImageListener().onImageFinish(url, view, true, null);
                                    }
                                }
                            };
                            //以位图方式加载原始尺寸的图片
                            Glide.with(view.getContext())
                                    .asBitmap()
                                    .load(url)
                                    .apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .placeholder(defaultDraWableAsPlaceholder ? placeHolderDrawable : null)
                                    .error(defaultDraWableAsPlaceholder ? placeHolderDrawable : null)
                            ).into(target);
                        }
                    }
                }
                , 0);
    }

    /**
     * Only these three prefixes count as inline data; other data URIs, such as jpeg or gif, fall
     * through to the url-based paths.
     */
    private boolean isBase64Img(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }
        return url.startsWith("data:image/png;base64,")
                ||url.startsWith("data:image/*;base64,")
                ||url.startsWith("data:image/jpg;base64,");
    }
}
