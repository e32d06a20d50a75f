/*
 * Applies the font that a view's XML names in its font1 attribute. Each asset path is loaded once
 * and its Typeface reused from a static map shared by all views.
 */
package com.lanrelor.pay;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * CustomFontTextView 的字体：属性 font1 为 assets 下的字体文件，加载后缓存
 */
public class TypefaceManager {
    /**
     * Keys are asset paths, and entries are never removed.
     */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    public static void initTypeface(TextView view, Context context, AttributeSet attrs, int defStyle) {
        if (attrs == null) return;
        // the styleable of the table aapt built (the ids in com.lanrelor.pay.R can't be pinned for attr)
        TypedArray a = context.obtainStyledAttributes(attrs, com.lanrelor.drws_wlmqwjw.R.styleable.CustomFontTextView, defStyle, 0);
        String font = a.getString(com.lanrelor.drws_wlmqwjw.R.styleable.CustomFontTextView_font1);
        a.recycle();
        if (font == null || font.isEmpty()) return;
        // The lock keeps two threads from loading the same font twice and racing on the HashMap.
        synchronized (TYPEFACES) {
            Typeface typeface = TYPEFACES.get(font);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), font);
                } catch (RuntimeException e) {
                    return;
                }
                TYPEFACES.put(font, typeface);
            }
            view.setTypeface(typeface);
        }
    }
}
