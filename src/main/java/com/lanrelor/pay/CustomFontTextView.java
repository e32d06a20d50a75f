/*
 * A TextView whose three constructors all end in one init step, which passes the view, context,
 * XML attributes and default style to TypefaceManager.initTypeface.
 */
package com.lanrelor.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 更改TextView字体支持类
 */
public class CustomFontTextView extends TextView {
    /**
     * @see android.view.View#View(android.content.Context)
     * @param context
     */
    public CustomFontTextView(Context context) {
        super(context);
        // Built from code, with no XML, so null attributes and style 0 are passed; init runs only
        // after the TextView itself is fully constructed.
        init(context, null, 0);
    }

    /**
     * @see android.view.View#View(android.content.Context,
     * android.util.AttributeSet)
     */
    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    /**
     * @see android.view.View#View(android.content.Context,
     * android.util.AttributeSet, int)
     */
    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(final Context context, AttributeSet attrs, int defStyle) {
        TypefaceManager.initTypeface(this, context, attrs, defStyle);
    }

}
