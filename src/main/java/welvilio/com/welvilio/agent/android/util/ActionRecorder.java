/*
 * Helpers used when a user action is logged: a target is named by its class, a menu item yields
 * its action view, and record appends one CrashTrailActionBean to the CrashTrail singleton.
 */
package welvilio.com.welvilio.agent.android.util;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.harvest.crash.CrashTrailActionBean;

import welvilio.com.welvilio.agent.android.harvest.crash.ActionType;

/**
 * CrashTrail's helper: names the target of an action, finds a menu item's view and records the
 * action in the trail.
 */
public final class ActionRecorder
{
  private static final ActionRecorder instance = new ActionRecorder();

  public static ActionRecorder getInstance()
  {
    return instance;
  }

  public String getTargetName(Object target)
  {
    // Gives the fully qualified class name, or an empty string for null.
    return target == null ? "" : target.getClass().getName();
  }

  public View getMenuItemView(Object menuItem, Context context)
  {
    // Null for anything that is not a MenuItem, and also when the item has no action view set.
    return menuItem instanceof MenuItem ? ((MenuItem) menuItem).getActionView() : null;
  }

  public void record(ActionType type, View view, boolean flag, String targetName, Context context, long timestamp, Object extra)
  {
    CrashTrail.getInstance().addCrashTrailActionBeans(new CrashTrailActionBean(timestamp, targetName, type, view, flag, -1, extra));
  }
}
