package com.welvilio.agent.android.harvest.crash;

import android.view.View;

import welvilio.com.welvilio.agent.android.harvest.crash.e;

/**
 * One user action of the crash trail: time, target, kind, view, flag, list position, extra.
 */
public final class c
{
  public final long a;
  public final Object b;
  public final e c;
  public final View d;
  public final boolean e;
  public final int f;
  public final Object g;

  public c(long timestamp, Object target, e type, View view, boolean flag, int position, Object extra)
  {
    a = timestamp;
    b = target;
    c = type;
    d = view;
    e = flag;
    f = position;
    g = extra;
  }
}
