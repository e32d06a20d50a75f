// Stand-in for the Weex SDK's border drawable (not served): a background colour with one corner
// radius, clamped to half the shorter side of the box.
package com.taobao.weex.ui.view.border;

import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;

import java.util.Arrays;

public class BorderDrawable extends ColorDrawable {
    private float mBorderRadius;

    public void setBorderRadius(float radius) {
        mBorderRadius = radius;
    }

    public float[] getBorderRadius(RectF borderBox) {
        float r = Math.max(0, Math.min(mBorderRadius, Math.min(borderBox.width(), borderBox.height()) / 2));
        float[] radii = new float[8];
        Arrays.fill(radii, r);
        return radii;
    }
}
