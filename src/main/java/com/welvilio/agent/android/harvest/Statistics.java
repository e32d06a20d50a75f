package com.welvilio.agent.android.harvest;

import com.welvilio.sdk.proto.PBSDKData;
import com.welvilio.sdk.proto.PBSDKTransfer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom events, page starts and ends, the member id and the user info. The next upload carries
 * the events collected so far, and every upload carries the member id and the user info.
 */
public final class Statistics
{
  private static final List<PBSDKData.StatEvent> events = new ArrayList<PBSDKData.StatEvent>();
  private static final Map<String, String> userInfo = new LinkedHashMap<String, String>();
  private static volatile String memberId = "";

  public static void onEvent(String eventId, String eventName)
  {
    add(0, eventId, eventName);
  }

  public static void onPageStart(String pageId, String pageName)
  {
    add(1, pageId, pageName);
  }

  public static void onPageEnd(String pageId, String pageName)
  {
    add(2, pageId, pageName);
  }

  public static void onMemberId(String mid)
  {
    memberId = mid == null ? "" : mid;
  }

  public static void setUserInfo(Map info)
  {
    synchronized (userInfo)
    {
      userInfo.clear();
      for (Object entry : info.entrySet())
        userInfo.put(String.valueOf(((Map.Entry) entry).getKey()), String.valueOf(((Map.Entry) entry).getValue()));
    }
  }

  private static void add(int type, String id, String name)
  {
    PBSDKData.StatEvent event = PBSDKData.StatEvent.newBuilder().setType(type)
        .setId(String.valueOf(id)).setName(String.valueOf(name))
        .setTimeUs(System.currentTimeMillis() * 1000L).build();
    synchronized (events)
    {
      events.add(event);
    }
  }

  /**
   * Moves the collected events into data and sets the member id and user info on it.
   */
  public static void fill(PBSDKTransfer.UploadData.Builder data)
  {
    synchronized (events)
    {
      data.addAllEvents(events);
      events.clear();
    }
    data.setMemberId(memberId);
    synchronized (userInfo)
    {
      data.putAllUserInfo(userInfo);
    }
  }
}
