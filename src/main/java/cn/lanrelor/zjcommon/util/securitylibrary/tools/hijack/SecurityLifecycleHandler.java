/*
 * Application-wide lifecycle callback that counts started activities and keeps a list of the
 * living ones. When a stop brings the started count to zero for an activity that is neither
 * finishing nor changing configuration, the app is treated as gone to the background. A long toast
 * then shows the configured text unless that activity is on the no-notice list, and every living
 * activity on the destroy list is finished. Both lists match an activity by its full or simple
 * class name.
 */
package cn.lanrelor.zjcommon.util.securitylibrary.tools.hijack;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 防劫持：应用的最后一个可见页面离开前台时提示用户（如 "xx进入后台"），
 * 不提示的页面与进入后台时关闭的页面按类名（完整类名或简单类名）设置
 */
public class SecurityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private final String suffix;
    /**
     * Both lists start empty, so without the setters every background move shows the toast and
     * finishes nothing.
     */
    private List<String> unnoticeActivity = new ArrayList<>();
    private List<String> destroyedActivity = new ArrayList<>();
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Counts activities between onStart and onStop, so the handler must be registered before the
     * first activity starts for the count to match.
     */
    private int started;

    public SecurityLifecycleHandler(String suffix) {
        this.suffix = suffix;
    }

    public void setUnnoticeActivity(List<String> unnoticeActivity) {
        this.unnoticeActivity = unnoticeActivity;
    }

    public void setDestroyedActivity(List<String> destroyedActivity) {
        this.destroyedActivity = destroyedActivity;
    }

    private static boolean named(List<String> names, Activity activity) {
        return names.contains(activity.getClass().getName()) || names.contains(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
        // Finishing activities and configuration changes are skipped, so closing the last page or
        // rotating the screen is not treated as leaving the app.
        if (started > 0 || activity.isFinishing() || activity.isChangingConfigurations()) return;
        // 应用整体进入后台
        if (!named(unnoticeActivity, activity)) {
            Toast.makeText(activity.getApplicationContext(), suffix, Toast.LENGTH_LONG).show();
        }
        // A copy is iterated so that removals from activities during the loop cannot break it.
        for (Activity a : new ArrayList<>(activities)) {
            if (named(destroyedActivity, a)) {
                a.finish();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
