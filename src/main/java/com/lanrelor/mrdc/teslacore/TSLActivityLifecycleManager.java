/*
 * Tracks whether the app is in the foreground and passes each activity's creation and destruction
 * to TSLActivityManager. This only happens after init has registered the single shared instance
 * with the Application. A resume sets both flags at once. A pause marks the app paused and
 * schedules a check that clears foreground only if no activity resumed in the meantime. On destroy
 * it also clears an input method manager field that may still reference the destroyed activity's
 * window.
 */
package com.lanrelor.mrdc.teslacore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class TSLActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Created eagerly and shared, and the private constructor keeps it the only instance;
     * callbacks reach it only after init registers it.
     */
    private static TSLActivityLifecycleManager instance = new TSLActivityLifecycleManager();
    private static String TAG = TSLActivityLifecycleManager.class.getSimpleName();
    private Runnable check;
    private final int CHECK_DELAY = 500;
    /**
     * Starts as background and paused, so isForeground returns false until the first activity
     * resumes.
     */
    private boolean foreground = false, paused = true;
    /**
     * The no-arg constructor ties this Handler to the looper of the thread that loads the class,
     * and each check runs there.
     */
    private Handler handler = new Handler();

    private TSLActivityLifecycleManager() {
    }

    /**
     * 进行activity管理注册初始化
     *
     * @param app 应用程序Application
     */
    public static void init(Application app) {
        app.registerActivityLifecycleCallbacks(instance);
    }

    public static TSLActivityLifecycleManager get() {
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        TSLActivityManager.addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        foreground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        // Cancels the check from an earlier pause, so only the latest pause can clear foreground.
        if (check != null) {
            handler.removeCallbacks(check);
        }
        // The app counts as in the background only when no activity resumes within CHECK_DELAY,
        // so moving from one activity to the next keeps it in the foreground.
        handler.postDelayed(check = new Runnable() {
            @Override
            public void run() {
                // Example: an activity pauses at t, the next one resumes at t+200 ms, paused is
                // false when this runs at t+500 ms, and foreground stays true.
                if (paused) {
                    foreground = false;
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        TSLActivityManager.removeActivity(activity);
        fixInputMethodManagerLeak(activity);
    }

    /**
     * 检查app是否位于前台
     */
    public boolean isForeground() {
        return foreground;
    }

    /**
     * 修复内存泄露 结合监听生命周期 在activity destroy之后执行即可
     */
    public static void fixInputMethodManagerLeak(Activity destAct) {
        if (destAct == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) destAct.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // A field name is tried only when the manufacturer string is exactly HUAWEI; on other
        // devices the loop body never runs.
        String[] arr = new String[0];
        if (Build.MANUFACTURER.equals("HUAWEI")) {
            arr = new String[]{"mLastSrvView"};
        }
        Field f = null;
        Object obj_get = null;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                f = imm.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                if (obj_get != null) {
                    View v_get = (View) obj_get;
                    // The field is cleared only when it references this activity's decor view; a
                    // different view ends the method at once.
                    if (v_get == destAct.getWindow().getDecorView()) {
                        f.set(imm, null); // 置空，破坏掉path to gc节点
                    } else {
                        return;
                    }
                }
            } catch (Throwable t) {
                // Reflection failures, such as the field not existing on this device, are printed
                // and the loop moves on.
                t.printStackTrace();
            }
        }
    }
}
