/*
 * Static stack of activities, added and removed by lifecycle callbacks, with helpers that finish
 * the top one, the top few, all but some, or all of them, and one that sends the app to the
 * background. The finish helpers only call finish; entries leave the stack when removeActivity
 * runs, so the loops work on a copy or by index.
 */
package com.lanrelor.mrdc.teslacore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * The app-wide activity stack, filled by TSLActivityLifecycleManager.
 */
public class TSLActivityManager {

    private static final Stack<Activity> activityStack = new Stack<>();

    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Returns the live stack, not a copy, so a caller that changes it changes it for everyone.
     */
    public static Stack<Activity> getActivityStack() {
        return activityStack;
    }

    public static void finishCurrentActivity() {
        if (!activityStack.isEmpty()) {
            activityStack.lastElement().finish();
        }
    }

    /**
     * Finishes the top delta activities.
     */
    public static void finishActivity(int delta) {
        // For example, with 5 activities and delta 2, indexes 4 and 3 are finished; a delta larger
        // than the stack finishes all of them, and zero or negative finishes none.
        for (int i = activityStack.size() - 1; i >= 0 && delta > 0; i--, delta--) {
            activityStack.get(i).finish();
        }
    }

    public static void killActivitiesExcept(Activity... activities) {
        // contains uses equals, which Activity doesn't override, so matching is by identity.
        List<Activity> keep = Arrays.asList(activities);
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!keep.contains(activity)) {
                activity.finish();
            }
        }
    }

    public static void appExit(Context context) {
        // Only finishes activities; the process keeps running and the context argument is unused.
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
    }

    public static void moveToBack(Context context) {
        // An activity context moves its own task to the back; any other context starts the home
        // screen in a new task instead.
        if (context instanceof Activity) {
            ((Activity) context).moveTaskToBack(true);
        } else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(home);
        }
    }
}
