/*
 * Counts started activities to tell the foreground from the background. The count rising from 0
 * marks the foreground, and falling back to 0 records the background start time and posts an
 * upload on the agent's handler. register must run with the Application before any callback
 * arrives, and repeat calls add nothing.
 */
package welvilio.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.harvest.ActivityInfo;

import welvilio.com.welvilio.agent.android.harvest.HarvestManager;

/**
 * Follows the app's activities: the app is in the background once no activity is started, and
 * going there uploads what was collected (upload reason 2). Resumed activities enter the
 * activity trail.
 */
public final class AppStateMonitor implements Application.ActivityLifecycleCallbacks
{
  private static final AppStateMonitor instance = new AppStateMonitor();
  /**
   * Changed only in lifecycle callbacks, which Android delivers on the main thread.
   */
  private int startedCount;
  private volatile boolean inBackground;
  private volatile long backgroundSince;
  private boolean registered;

  public static AppStateMonitor getInstance()
  {
    return instance;
  }

  public synchronized void register(Application application)
  {
    // The flag stops a second registration, which would count every start and stop twice.
    if (!registered)
      application.registerActivityLifecycleCallbacks(this);
    registered = true;
  }

  public boolean isInBackground()
  {
    return inBackground;
  }

  /**
   * Microseconds since the app went to the background; 0 in the foreground.
   */
  public long getBackgroundTime()
  {
    // Uptime milliseconds are scaled to microseconds, so 2500 ms in the background gives 2500000.
    return inBackground ? (SystemClock.uptimeMillis() - backgroundSince) * 1000L : 0L;
  }

  @Override
  public void onActivityStarted(Activity activity)
  {
    if (startedCount++ == 0)
      inBackground = false;
  }

  @Override
  public void onActivityResumed(Activity activity)
  {
    // The identity hash tells apart two live instances of the same activity class.
    ActivityInfo.enter(activity.getClass().getName(), System.identityHashCode(activity));
  }

  @Override
  public void onActivityStopped(Activity activity)
  {
    // The positive check stops a stop with no matching start from driving the count negative.
    if (startedCount > 0 && --startedCount == 0)
    {
      backgroundSince = SystemClock.uptimeMillis();
      inBackground = true;
      Handler handler = Agent.getImpl().getHandler();
      // With no handler, the upload is skipped but the background state is still set.
      if (handler != null)
        handler.post(() -> HarvestManager.getInstance().getUploadManager().uploadForEvent(2));
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState)
  {
  }

  @Override
  public void onActivityPaused(Activity activity)
  {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState)
  {
  }

  @Override
  public void onActivityDestroyed(Activity activity)
  {
  }
}
