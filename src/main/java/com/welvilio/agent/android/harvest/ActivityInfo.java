package com.welvilio.agent.android.harvest;

import android.os.SystemClock;

import com.welvilio.agent.android.Agent;

import java.util.ArrayList;

/**
 * The activity trail: one "<entry time in us since start>@<activity class>" per resumed activity,
 * and the current activity ("Launcher" before the first one).
 */
public final class ActivityInfo
{
  private static final ArrayList<String> activities = new ArrayList<String>();
  private static volatile String activityName = "Launcher";
  private static volatile int activityId;
  private static volatile long startTimeUs;

  public static ArrayList<String> getActivities()
  {
    return activities;
  }

  public static String getActivityName()
  {
    return activityName;
  }

  public static int getActivityId()
  {
    return activityId;
  }

  public static long getStartTimeUs()
  {
    return startTimeUs;
  }

  public static void enter(String name, int id)
  {
    startTimeUs = (SystemClock.uptimeMillis() - Agent.getInstance().getAppStartTime()) * 1000L;
    activityName = name;
    activityId = id;
    activities.add(startTimeUs + "@" + name);
  }
}
