/*
 * Turns HTML strings into styled text and supplies an image getter that loads HTML image sources
 * asynchronously with Glide. The getter returns an empty placeholder drawable at once and fills it
 * when the bitmap arrives. It then sets the container's text again so layout picks up the image's
 * real size.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class TSLRichTextUtil {

    /**
     * 获取富文本内容
     */
    public static Spanned getRichTextContent(String content) {

        // Uses the one-argument Html.fromHtml, so no image getter or tag handler is passed here.
        return Html.fromHtml(content);
    }

    /**
     * 图片使用glide的Html.ImageGetter实现类
     *
     */
   static class GlideImageGetter implements Html.ImageGetter {
        /**
         * The context is used only to start the Glide request, and the container is the view whose
         * text is set again once an image is ready.
         */
        Context context;
        View container;

        public GlideImageGetter(View t, Context c) {
            context = c;
            container = t;
        }

        @Override
        public Drawable getDrawable(String source) {
            // 先返回一个空的LevelListDrawable, 图片加载完成后再添加进去
            final LevelListDrawable drawable = new LevelListDrawable();
            // 使用glide异步加载图片
            Glide.with(context)
                    .asBitmap()
                    .load(source)
                    .apply(new RequestOptions().fitCenter())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                BitmapDrawable resourceDrawable = new BitmapDrawable(resource);

                                // Level 1 holds the loaded bitmap and the bounds match its pixel
                                // size, so a 200x100 bitmap takes 200x100 in the text. Switching
                                // the level to 1 makes it visible.
                                drawable.addLevel(1, 1, resourceDrawable);
                                drawable.setBounds(0, 0, resource.getWidth(), resource.getHeight());
                                drawable.setLevel(1);
                                // The text was laid out while the drawable was empty; setting it
                                // again lays it out with the image.
                                if (container instanceof TextView) {
                                    ((TextView) container).setText(((TextView) container).getText());
                                }
                            }
                        }
                    });
            return drawable;
        }
    }
}
