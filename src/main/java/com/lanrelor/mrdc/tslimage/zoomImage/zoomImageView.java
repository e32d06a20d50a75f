/*
 * Serves as the zoomable host view for the image component, routing every image setter through one
 * method that wraps the drawable in an ImageDrawable sized to the layout params minus padding and
 * rounded with the stored radii. After each wrap it notifies the held component through a weak
 * reference that it is ready to render. A layout change rewraps the current drawable at the new
 * size, and touch events go to PhotoView first, then to any registered Weex gesture.
 */
package com.lanrelor.mrdc.tslimage.zoomImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.taobao.weex.ui.view.IRenderStatus;
import com.taobao.weex.ui.view.gesture.WXGesture;
import com.taobao.weex.ui.view.gesture.WXGestureObservable;
import com.taobao.weex.utils.ImageDrawable;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import uk.co.senab.photoview.PhotoView;

public class zoomImageView extends PhotoView implements WXGestureObservable, IRenderStatus<zoomImage> {

    /**
     * Set from the component's updateProperties; null until then.
     */
    private float[] borderRadius;
    private WXGesture wxGesture;
    /**
     * Remembered so a relayout rewraps the drawable with the same gif flag.
     */
    private boolean gif;
    /**
     * Weak so the view does not keep the component alive.
     */
    private WeakReference<zoomImage> mWeakReference;

    public zoomImageView(Context context) {
        super(context);
    }

    /**
     * Sends resources through the wrapping path instead of the default setter.
     */
    @Override
    public void setImageResource(int resId) {
        setImageDrawable(getResources()
                .getDrawable(resId));
    }

    /**
     * With no layout params the drawable is dropped and nothing is shown. For example, width 300
     * with 10 padding on each side yields a 280 content width.
     */
    public void setImageDrawable(@Nullable Drawable drawable, boolean gif) {
        this.gif = gif;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            Drawable result = ImageDrawable.createImageDrawable(drawable, getScaleType(), borderRadius, lp.width - getPaddingLeft() - getPaddingRight(), lp.height - getPaddingTop() - getPaddingBottom(), gif);
            if (result instanceof ImageDrawable) {
                float[] corners = ((ImageDrawable) result).getCornerRadii();
                if (!Arrays.equals(corners, borderRadius)) {
                    ((ImageDrawable) result).setCornerRadii(borderRadius);
                }
            }
            super.setImageDrawable(result);

            if (mWeakReference != null) {
                zoomImage component = mWeakReference.get();
                if (component != null) {
                    component.readyToRender();
                }
            }
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        setImageDrawable(drawable, false);
    }

    @Override
    public void setImageBitmap(@Nullable Bitmap bitmap) {
        // A null bitmap becomes a null drawable and takes the same path.
        setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void registerGestureListener(WXGesture wxGesture) {
        this.wxGesture = wxGesture;
    }

    @Override
    public WXGesture getGestureListener() {
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // PhotoView handles zoom gestures first; OR-ing the results marks the event consumed if
        // either handler used it.
        boolean ret = super.onTouchEvent(event);
        if (wxGesture != null) {
            ret |= wxGesture.onTouch(this, event);
        }
        return ret;
    }

    public void setBorderRadius(@NonNull float[] borderRadius) {
        this.borderRadius = borderRadius;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only a size or position change rewraps, so the drawable is resized to the new bounds.
        if (changed) {
            setImageDrawable(getDrawable(), gif);
        }
    }

    @Override
    public void holdComponent(zoomImage component) {
        mWeakReference = new WeakReference<>(component);
    }

}
