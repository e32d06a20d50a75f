/*
 * Weex container that stacks its children in a FrameLayout and places them around a current index.
 * arrange shifts each child sideways by its distance from the current item, shrinks the others and
 * pushes farther items behind. A fling on the layout and the index property both go through
 * setIndex, which rejects out-of-range or unchanged values, rearranges the children and fires
 * change. arrange also runs after every layout pass, so new or resized children take their place.
 */
package com.lanrelor.mrdc.teslacore.component.coverflow;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * 封面流组件（tsl-coverflow）：子组件横向排开，当前项居中放大，两侧缩小；左右滑动切换，切换时发 change{index}
 */
@Component(lazyload = false)
public class CoverFlowComponent extends WXVContainer<FrameLayout> {

    /** 两侧项相对居中项的缩放 */
    private static final float SIDE_SCALE = 0.8f;
    /** 相邻项中心距离与项宽度之比 */
    private static final float SPACING = 0.6f;

    /**
     * Starts at 0, so the first child is centred until index changes.
     */
    private int currentIndex;

    public CoverFlowComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected FrameLayout initComponentHostView(@NonNull Context context) {
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down claims the gesture; without it the detector would never
                // see a fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // For example, a leftward fling (negative velocity) at index 2 moves to 3; at the
                // last index setIndex ignores it.
                setIndex(currentIndex + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
        FrameLayout layout = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                // Child widths are known only after layout, and the offsets in arrange depend on
                // them.
                arrange();
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        };
        // Without this, the shifted and scaled side items would be cut off at the layout's edges.
        layout.setClipChildren(false);
        return layout;
    }

    @WXComponentProp(name = "index")
    public void setIndex(int index) {
        // getChildCount counts Weex child components, so an index set before children exist, or
        // equal to the current one, changes nothing and fires no event.
        if (index < 0 || index >= getChildCount() || index == currentIndex) {
            return;
        }
        currentIndex = index;
        arrange();
        Map<String, Object> params = new HashMap<>();
        params.put("index", index);
        fireEvent("change", params);
    }

    private void arrange() {
        FrameLayout host = getHostView();
        if (host == null) {
            return;
        }
        for (int i = 0; i < host.getChildCount(); i++) {
            View child = host.getChildAt(i);
            int offset = i - currentIndex;
            float scale = offset == 0 ? 1f : SIDE_SCALE;
            // For example, with a width of 300 the item one step to the right moves 180 px and the
            // one two steps away moves 360 px, both at 0.8 scale.
            child.setTranslationX(offset * child.getWidth() * SPACING);
            child.setScaleX(scale);
            child.setScaleY(scale);
            // Negative depth growing with distance keeps the centred item on top of its
            // neighbours.
            child.setTranslationZ(-Math.abs(offset));
        }
    }
}
