/*
 * Shrinks an activity's content view to the visible window area while the soft keyboard is up,
 * then restores it. assistActivity creates an instance that registers a global-layout listener. On
 * every layout pass the listener calls possiblyResizeChildOfContent, which compares the visible
 * frame with the root view height. It then rewrites the height of the first child of
 * android.R.id.content and asks for a new layout.
 */
package com.lanrelor.mrdc.teslacore.component.webview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏页面弹出软键盘时，把内容区高度缩到键盘上方（Android bug 5497）
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        // Nothing keeps the new instance except the anonymous listener it registers, because that
        // listener captures it.
        new AndroidBug5497Workaround(activity);
    }

    private final View mChildOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Starts at 0, so the first layout pass always runs a resize.
     */
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        frameLayoutParams = mChildOfContent == null ? null : (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        if (mChildOfContent != null) {
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
        }
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A gap larger than a quarter of the root height counts as a keyboard. With root 2000
            // and visible 1200, the gap is 800, which is more than 500, so the height becomes
            // 1200. With visible 1900, the gap is 100, so the height goes back to 2000.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 键盘弹出
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // 键盘收起
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            // Remembering the visible height stops the requestLayout above from triggering another
            // resize on the next pass.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
