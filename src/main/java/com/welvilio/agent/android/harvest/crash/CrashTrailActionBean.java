package com.welvilio.agent.android.harvest.crash;

import android.view.View;

import welvilio.com.welvilio.agent.android.harvest.crash.ActionType;

/**
 * One user action of the crash trail: time, target, kind, view, flag, list position, extra.
 */
public final class CrashTrailActionBean
{
  public final long timestamp;
  public final Object target;
  public final ActionType type;
  public final View view;
  public final boolean flag;
  public final int position;
  public final Object extra;

  public CrashTrailActionBean(long timestamp, Object target, ActionType type, View view, boolean flag, int position, Object extra)
  {
    this.timestamp = timestamp;
    this.target = target;
    this.type = type;
    this.view = view;
    this.flag = flag;
    this.position = position;
    this.extra = extra;
  }
}
