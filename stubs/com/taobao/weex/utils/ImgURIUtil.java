// Stand-in for the Weex SDK's local image helper (not served): "local:///name" is the drawable
// resource of that name.
package com.taobao.weex.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class ImgURIUtil {
    public static Drawable getDrawableFromLoaclSrc(Context context, Uri uri) {
        String name = uri.getLastPathSegment();
        if (name == null) {
            name = uri.getHost();
        }
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id);
    }
}
