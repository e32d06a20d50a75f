/*
 * Weex slider with its own auto-play. A Runnable on the main looper advances the current page
 * every interval milliseconds and reposts itself, and each autoPlay or interval change cancels the
 * pending run and starts over. When infinite is false the task stops on the last page instead of
 * wrapping, and it is cancelled when the activity is destroyed.
 */
package com.lanrelor.mrdc.teslacore.component.slider;

import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.ComponentCreator;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXSlider;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.InvocationTargetException;

/**
 * 轮播组件（slider、cycleslider）：自动播放时循环翻页，infinite 为 false 时停在最后一页
 */
public class TSLSlider extends WXSlider {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds between pages; 3000 until the interval property sets it.
     */
    private int interval = 3000;
    private boolean autoPlay;
    private boolean infinite = true;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            int count = getChildCount();
            // Returning without reposting ends the loop, which happens with no children or on the
            // last page with infinite off.
            if (count == 0 || (!infinite && getCurrentIndex() == count - 1)) {
                return;
            }
            // For example, with 4 pages index 3 wraps to 0.
            setCurrentIndex((getCurrentIndex() + 1) % count);
            handler.postDelayed(this, interval);
        }
    };

    public TSLSlider(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public TSLSlider(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    @WXComponentProp(name = "autoPlay")
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        // Removing first keeps at most one pending task however often the property is set.
        handler.removeCallbacks(playTask);
        if (autoPlay) {
            handler.postDelayed(playTask, interval);
        }
    }

    @WXComponentProp(name = "interval")
    public void setInterval(int interval) {
        this.interval = interval;
        // Reapplying autoPlay restarts the wait so the new interval takes effect from now.
        setAutoPlay(autoPlay);
    }

    @WXComponentProp(name = "infinite")
    public void setInfinite(boolean infinite) {
        // Read only on the next tick, so a loop that already stopped on the last page is not
        // restarted.
        this.infinite = infinite;
    }

    @WXComponentProp(name = "index")
    public void setIndex(int index) {
        setCurrentIndex(index);
    }

    @Override
    public void onActivityDestroy() {
        // Without this, the handler would keep running the task, and keep the component reachable,
        // after the page is gone.
        handler.removeCallbacks(playTask);
        super.onActivityDestroy();
    }

    public static class Creator implements ComponentCreator {
        @Override
        public WXComponent createInstance(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) throws IllegalAccessException, InvocationTargetException, InstantiationException {
            return new TSLSlider(instance, parent, basicComponentData);
        }
    }
}
