// Stand-in for the Weex SDK's ImageDrawable (not served): a bitmap drawn through a shader, scaled
// to the view box, with corner radii.
package com.taobao.weex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.widget.ImageView;

public class ImageDrawable extends PaintDrawable {
    private float[] mRadii;
    private int mBitmapWidth;
    private int mBitmapHeight;

    public static Drawable createImageDrawable(Drawable original, ImageView.ScaleType scaleType, float[] borderRadius, int vWidth, int vHeight, boolean gif) {
        if (!gif && vWidth > 0 && vHeight > 0 && original instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) original).getBitmap();
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                ImageDrawable d = new ImageDrawable();
                d.mBitmapWidth = bitmap.getWidth();
                d.mBitmapHeight = bitmap.getHeight();
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                // scaleType is ignored here, so the bitmap is always stretched to fill the view: a
                // 100×50 bitmap in a 200×200 view scales by 2 and 4. The Weex class applies the
                // given scale type.
                matrix.setScale(vWidth / (float) d.mBitmapWidth, vHeight / (float) d.mBitmapHeight);
                shader.setLocalMatrix(matrix);
                d.getPaint().setShader(shader);
                d.setIntrinsicWidth(vWidth);
                d.setIntrinsicHeight(vHeight);
                d.setCornerRadii(borderRadius);
                return d;
            }
        }
        return original;
    }

    @Override
    public void setCornerRadii(float[] radii) {
        mRadii = radii;
        super.setCornerRadii(radii);
    }

    public float[] getCornerRadii() {
        return mRadii;
    }

    public int getBitmapWidth() {
        return mBitmapWidth;
    }

    public int getBitmapHeight() {
        return mBitmapHeight;
    }
}
