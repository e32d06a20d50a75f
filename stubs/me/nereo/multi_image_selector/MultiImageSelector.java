package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for MultiImageSelector's builder (not served): opens the stand-in picker
 * MultiImageSelectorActivity for a result, with the count and mode set here. This picker has no
 * camera, so showCamera changes nothing.
 */
public class MultiImageSelector {
    private int count = 9;
    private int mode = MultiImageSelectorActivity.MODE_MULTI;

    public static MultiImageSelector create(Context context) { return new MultiImageSelector(); }
    public MultiImageSelector showCamera(boolean show) { return this; }
    public MultiImageSelector count(int count) { this.count = count; return this; }
    public MultiImageSelector multi() { mode = MultiImageSelectorActivity.MODE_MULTI; return this; }
    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MultiImageSelectorActivity.class)
                .putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count)
                .putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, mode), requestCode);
    }
}
