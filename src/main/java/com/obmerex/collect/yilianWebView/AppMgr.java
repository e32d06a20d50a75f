/*
 * Tracks live activities in one static stack so code anywhere in the app can find the top screen,
 * count screens, finish chosen ones or exit. Activities are pushed on creation and removed on
 * destruction, which CSBaseActivity does in onCreate and onDestroy. Each finishing method takes
 * the activity off the stack as it calls finish(). All methods but contais lock on the class, and
 * killTopActivity re-enters that lock through killActivities.
 */
package com.obmerex.collect.yilianWebView;

import android.app.Activity;
import android.content.Context;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * 本工具用于监控App所有的Activity对象<br>
 * 注意:请在所有Activity的生命周期方法中调用[addActivity][removeActivity]方法
 */

public class AppMgr {


    /**
     * The bottom holds the oldest registered activity and the top, read by getTopActivity, the
     * most recent push.
     */
    private static Stack<Activity> mActivitiesStack = new Stack<>();

    private AppMgr() {
    }

    /**
     * Returns the live stack itself, so callers that change or iterate it do so outside this
     * class's lock.
     */
    public synchronized static Stack<Activity> getActivitiesStack() {
        return mActivitiesStack;
    }


    /**
     * 将Activity添加到Stack中管理
     *
     * @param activity 要保存的Activity
     */
    public synchronized static void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // A MainActivity instance already on the stack is moved to the top rather than stacked
        // twice; e.g. [Main, Detail] plus Main again becomes [Detail, Main]. Other classes are
        // pushed without this check.
        if (activity.getClass().getSimpleName().equals("MainActivity")) {
            if (mActivitiesStack.contains(activity)) {
                mActivitiesStack.remove(activity);
            }
        }
        mActivitiesStack.push(activity);
    }

    /**
     * 从Stack中移除要移除的Activity</br>注意：请在所有Activity的onDestroy方法中调用
     *
     * @param activity 要移除的Activity
     */
    public synchronized static void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        mActivitiesStack.remove(activity);
    }

    /**
     * 结束指定的Activity对象
     *
     * @param activities 指定的Activity类对象
     */
    public synchronized static void killActivities(Activity... activities) {
        for (Activity activity : activities) {
            mActivitiesStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定的Activity对象
     *
     * @param clazz 指定的Activity类
     */
    public synchronized static void killActivities(Class<?>... clazz) {
        if (clazz == null || clazz.length == 0) {
            return;
        }
        // The explicit iterator lets matching entries be removed while walking the stack; removing
        // through the stack itself would make the next next() throw
        // ConcurrentModificationException.
        for (Iterator<Activity> iterator = mActivitiesStack.iterator();
             iterator.hasNext(); ) {
            Activity activity = iterator.next();
            for (Class<?> aClazz : clazz) {
                // Matches by fully qualified class name, so subclasses of a listed class are not
                // finished.
                if (activity.getClass().getName().equals(aClazz.getName())) {
                    iterator.remove();
                    activity.finish();
                }
            }
        }
    }


    /**
     * 获取栈顶Activity对象
     *
     * @return 栈顶Activity对象
     */
    public synchronized static Activity getTopActivity() {
        if (mActivitiesStack.empty()) {
            return null;
        }
        return mActivitiesStack.peek();
    }

    /**
     * 获取整个栈的大小<br>
     * <p>
     * return 栈中保存的Activity数量
     */
    public synchronized static int size() {
        return mActivitiesStack.size();
    }

    /**
     * 结束当前Activity(该Activity处于目前的栈顶部)
     */
    public synchronized static void killTopActivity() {
        if (mActivitiesStack.empty()) {
            return;
        }
        // Delegates to killActivities(Activity...), which both removes the top entry and finishes
        // it.
        killActivities(getTopActivity());
    }

    /**
     * 结束所有Activity
     */
    public synchronized static void killAllActivities() {
        while (!mActivitiesStack.isEmpty()) {
            // Popping finishes from the newest activity down to the oldest.
            mActivitiesStack.pop().finish();
        }
    }

    /**
     * 结束其他Activity(保留还未销毁的ActivityA)
     */
    public synchronized static void killActivitiesExcept(Activity... activityKeeps) {
        if (activityKeeps == null || activityKeeps.length == 0) {
            return;
        }
        List<Activity> activityKeepList = Arrays.asList(activityKeeps);
        for (Iterator<Activity> iterator = mActivitiesStack.iterator();
             iterator.hasNext(); ) {
            Activity activity = iterator.next();
            if (!activityKeepList.contains(activity)) {
                iterator.remove();
                activity.finish();
            }
        }
    }

    /**
     * 结束其他Activity(保留还未销毁的ActivityA)
     */
    public synchronized static void killActivitiesExcept(Class<?>... clazz) {
        if (clazz == null || clazz.length == 0) {
            return;
        }
        // Here the class list names what survives: e.g. keeping MainActivity over [Main, Login,
        // Detail] leaves [Main].
        for (Iterator<Activity> iterator = mActivitiesStack.iterator();
             iterator.hasNext(); ) {
            Activity activity = iterator.next();
            boolean existed = false;
            for (Class<?> aClazz : clazz) {
                if (activity.getClass().getName().equals(aClazz.getName())) {
                    existed = true;
                    break;
                }
            }
            if (!existed) {
                iterator.remove();
                activity.finish();
            }
        }
    }

    /**
     * 退出应用程序
     *
     * @param context 上下文
     */
    public synchronized static void exit(Context context) {
        // Activities are finished first, then the process is killed, with System.exit(0) after it.
        killAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 判断当前已打开得Activity中，包含此传参得Activity
     *
     * @param clazz Activity的类名
     */
    public static boolean contais(String clazz) {
        // Compares simple names such as "MainActivity", so classes with the same simple name in
        // different packages both match.
        for (Activity activity : mActivitiesStack) {
            String name = activity.getClass().getSimpleName();
            if (name.equals(clazz)) {
                return true;
            }
        }
        return false;
    }

}
