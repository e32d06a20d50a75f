package welvilio.com.welvilio.agent.android.util;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.harvest.crash.c;

import welvilio.com.welvilio.agent.android.harvest.crash.e;

/**
 * CrashTrail's helper: names the target of an action, finds a menu item's view and records the
 * action in the trail.
 */
public final class j
{
  private static final j instance = new j();

  public static j a()
  {
    return instance;
  }

  public String a(Object target)
  {
    return target == null ? "" : target.getClass().getName();
  }

  public View a(Object menuItem, Context context)
  {
    return menuItem instanceof MenuItem ? ((MenuItem) menuItem).getActionView() : null;
  }

  public void a(e type, View view, boolean flag, String targetName, Context context, long timestamp, Object extra)
  {
    CrashTrail.getInstance().addCrashTrailActionBeans(new c(timestamp, targetName, type, view, flag, -1, extra));
  }
}
