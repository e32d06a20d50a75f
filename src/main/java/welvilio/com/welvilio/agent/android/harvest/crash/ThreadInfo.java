/*
 * Builds the crash log for an uncaught throwable or an ANR and leaves it pending in CrashInfo. For
 * a throwable, captureThreads constructs the crashing-thread entry, whose constructor formats the
 * root cause's frames, fills the CrashInfo and builds the CrashLog, and then adds a snapshot of
 * every other live thread. getActivityStream renders recorded activities and queued network
 * requests as one string, and normalizeActivities splits it into one segment per request. Both
 * report paths set the static startTimeUs before calling getActivityStream(0), which uses it as
 * the finish time. Each read of the request store clears it.
 */
package welvilio.com.welvilio.agent.android.harvest.crash;

import android.os.SystemClock;

import welvilio.com.welvilio.agent.android.CommonUtils;
import welvilio.com.welvilio.agent.android.harvest.AppInfo;
import welvilio.com.welvilio.agent.android.harvest.DeviceStateProvider;
import welvilio.com.welvilio.agent.android.util.NetRequestStore;
import welvilio.logging.LoggerFactory;
import welvilio.traffic.TrafficBaseline;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.sdk.proto.PBSDKData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class ThreadInfo {

  /**
   * Microseconds from app start to the latest crash or ANR. It is shared by both report paths and
   * read by getActivityStream when no finish time is passed.
   */
  private static long startTimeUs;

  private long threadId;
  private String threadName;
  private int priority;
  private String state;
  private StackTraceElement[] stackTrace;
  private static Lock lock = new ReentrantLock();

  static {
    LoggerFactory.getLogger();
  }

  public ThreadInfo() {
  }

  private ThreadInfo(Thread thread, StackTraceElement[] stackTraceElements) {
    threadId = thread.getId();
    threadName = thread.getName();
    priority = thread.getPriority();
    stackTrace = stackTraceElements;
    state = thread.getState().toString();
  }

  /**
   * Takes the identity of the calling thread but the frames of the root cause; its side effect is
   * the pending CrashLog builder.
   */
  private ThreadInfo(Throwable rootCause, CrashInfo crashInfo, long startTime) {
    threadId = Thread.currentThread().getId();
    threadName = Thread.currentThread().getName();
    priority = Thread.currentThread().getPriority();
    stackTrace = rootCause.getStackTrace();
    state = Thread.currentThread().getState().toString();
    // With no frames, the CrashInfo stays empty and no builder is made pending.
    if (stackTrace != null && stackTrace.length > 0) {
      String status = null;
      String trace = "";
      for (int i = 0; i < stackTrace.length; i++) {
        status = stackTrace[i] + "";
        boolean instrumented = status.contains("Instrumentation");
        // Any frame mentioning "welvilio" outside instrumentation sets the safe-guard preference and
        // stores the app version, but only when the guard is enabled.
        if (status.contains("welvilio") && !instrumented) {
          if (Agent.getInstance().isCrashSafeGuardEnabled()) {
            CommonUtils.putBoolean(TrafficBaseline.getContext(), "CrashSafeGuard", "safeGuard", true);
            CommonUtils.putString(TrafficBaseline.getContext(), "AppVersion", "version", AppInfo.appVersion);
          }
        }

        String tem = "at " + stackTrace[i] + "\r\n";
        trace += tem;
      }

      // For java.lang.IllegalStateException this is "Caused by: java.lang.IllegalStateException",
      // and the last dot-separated piece, "IllegalStateException", becomes the exception name.
      String temCausedby = "Caused by: " + rootCause.getClass().getName();
      String[] split = temCausedby.split("\\.");
      String temExceptionname = split[split.length - 1];
      String message = rootCause.getMessage();
      // The colon is kept even without a message, giving "Caused by:
      // java.lang.IllegalStateException:".
      String causedby = temCausedby + ":" + (message != null && message.length() > 0 ? message : "");
      String crash = causedby + "\r\n" + trace;
      crashInfo.setStartTime(startTime);
      crashInfo.setExceptionName(temExceptionname);
      crashInfo.setCausedBy(causedby);
      crashInfo.setErrorDump(crash);

      // The dump begins with the cause line, so this holds whenever frames exist.
      if (crash.length() != 0) {
        PBSDKData.CrashLog.Builder crashLogBuilder = PBSDKData.CrashLog.newBuilder();
        // Must be set before getActivityStream(0) below reads it. The millisecond difference times
        // 1000 gives microseconds, so 2500 ms after start becomes 2,500,000.
        startTimeUs = elapsedSinceStart(crashInfo.getStartTime()) * 1000;
        crashLogBuilder.setStartTimeUs(startTimeUs);
        crashLogBuilder.setCausedBy(crashInfo.getCausedBy());
        crashLogBuilder.setExceptionName(crashInfo.getExceptionName());
        crashLogBuilder.setErrordump(crashInfo.getErrorDump());
        crashLogBuilder.setActivityStream(normalizeActivities(getActivityStream(0)));
        // A fresh random id for this log, independent of the CrashReport UUID.
        String xid = UUID.randomUUID().toString();
        crashLogBuilder.setCrashGuid(xid);
        crashLogBuilder.setDevState(DeviceStateProvider.getInstance().getDeviceState());
        if (Agent.context != null) {
          crashLogBuilder.setAppName(Agent.context.getPackageName());
        }

        CrashInfo.setPendingBuilder(crashLogBuilder);
      }
    }
  }

  /**
   * Each activity entry is "<number>@<rest>". The number is subtracted from a finish time in
   * microseconds to give the last activity's duration, and queued requests are appended at the
   * end.
   */
  public static String getActivityStream(long finishTimestampUs) {
    ArrayList<String> requestStream = ActivityInfo.getActivities();
    int activitiesCount = requestStream.size();
    String strFnial = "";

    long entrytimeUs;

    if (activitiesCount > 0) {

      if ((activitiesCount - 1) == 0) {
        String activity = requestStream.get(activitiesCount - 1);
        // An entry without "@" or with a non-numeric prefix makes substring or parseLong throw.
        int index = activity.indexOf("@");
        // With a single activity the finish time is the current uptime since app start, not
        // finishTimestampUs. At 3 s after start with a prefix of 1000000, the result is 2000000.
        entrytimeUs =
            (SystemClock.uptimeMillis() - Agent.getInstance().getAppStartTime()) * 1000
                - Long.parseLong(activity.substring(0, index));
        activity = "" + entrytimeUs + "@" + activity.substring((index + 1), activity.length());
        String finish_activity = activity;
        strFnial = finish_activity;

        int netSize = NetRequestStore.getInstance().getRequests().size();
        if (netSize != 0) {

          // The first request follows "@" and later ones "####", for example
          // "2000000@Main@r1####r2".
          for (int i = 0; i < netSize; i++) {
            String now;
            if (i == 0) {
              now = strFnial + "@";
            } else {
              now = strFnial + "####";
            }

            strFnial = now + NetRequestStore.getInstance().getRequests().get(i).toString();
          }
          // Clearing makes each queued request appear in only one report.
          NetRequestStore.getInstance().clear();
        }

        return strFnial;

      } else {
        int index;

        String activity = requestStream.get(activitiesCount - 1);

        index = activity.indexOf("@");
        // A finishTimestampUs of 0, as both callers pass, falls back to startTimeUs from the
        // current report.
        entrytimeUs =
            (finishTimestampUs == 0 ? startTimeUs : finishTimestampUs) - Long.parseLong(activity.substring(0, index));
        String finish_activity =
            entrytimeUs + "@" + activity.substring((index + 1), activity.length());
        // The last entry is replaced by its timed form before all entries are joined with ";".
        requestStream.remove(activitiesCount - 1);
        requestStream.add(finish_activity);
        for (String s : requestStream) {
          String now;
          if (strFnial.length() <= 0) {
            now = strFnial + s;
          } else {
            now = strFnial + ";" + s;
          }
          strFnial = now;
        }

        int netSize = NetRequestStore.getInstance().getRequests().size();

        if (netSize != 0) {

          // Requests are appended after the joined string, so they attach to the last activity
          // segment.
          for (int i = 0; i < netSize; i++) {
            String now;
            if (i == 0) {
              now = strFnial + "@";
            } else {
              now = strFnial + "####";
            }

            strFnial = now + NetRequestStore.getInstance().getRequests().get(i).toString();
          }
          NetRequestStore.getInstance().clear();
        }

        return strFnial;
      }

    } else {
      LoggerFactory.getLogger().warn("No activities!");
    }

    return "";
  }

  /**
   * Splits the stream on ";" and keeps one-"@" segments unchanged. A segment carrying requests
   * expands into one "first@second@request" segment per request, so "2000000@Main@r1####r2"
   * becomes "2000000@Main@r1;2000000@Main@r2".
   */
  private static String normalizeActivities(String raw) {
    if (raw == null) {
      return null;
    }

    StringBuffer activitiesBuffer = new StringBuffer();

    String finish_raw = "";
    String[] if_com = raw.split(";");
    for (int i = 0; i < if_com.length; i++) {
      String[] temlen = if_com[i].split("@");
      // An empty stream ("" when no activity is recorded) has no "@" part to keep.
      if (temlen.length < 2) {
        continue;
      }
      if (temlen.length == 2) {
        activitiesBuffer.append(temlen[0]).append("@").append(temlen[1]).append(";");
      } else {
        String edit = temlen[0] + "" + temlen[1];
        int temlenrearch = edit.getBytes().length;
        // For "2000000@Main@r1####r2" the two parts total 11 bytes; adding 2 for the "@"
        // separators starts at index 13, the "r1####r2" tail.
        String changedif = if_com[i].substring(temlenrearch + 2);
        String[] timearr = changedif.split("####");
        for (int j = 0; j < timearr.length; j++) {
          activitiesBuffer.append(temlen[0]).append("@").append(temlen[1]).append("@")
              .append(timearr[j]).append(";");
        }

      }
    }

    String strFinal = activitiesBuffer.toString();
    // Drops the trailing ";". When nothing was appended, the result is the empty finish_raw.
    if (strFinal.endsWith(";")) {
      return strFinal.substring(0, strFinal.length() - 1);
    } else {
      return finish_raw;
    }

  }

  /**
   * The crashing thread comes first. Every other thread from getAllStackTraces follows, skipping
   * the one whose id matches the crashing entry.
   */
  public static ArrayList captureThreads(Throwable rootCause, CrashInfo crashInfo,
      long startTime) {
    ArrayList threads = new ArrayList();
    ThreadInfo crashingThread = new ThreadInfo(rootCause, crashInfo, startTime);
    long crashingThreadId = crashingThread.threadId;

    threads.add(crashingThread);

    Iterator iterator = Thread.getAllStackTraces().entrySet().iterator();

    while (iterator.hasNext()) {
      Map.Entry e = (Map.Entry) iterator.next();
      Thread thread = (Thread) e.getKey();
      StackTraceElement[] stackTraceElements = (StackTraceElement[]) e.getValue();
      if (thread.getId() != crashingThreadId) {
        threads.add(new ThreadInfo(thread, stackTraceElements));
      }
    }

    return threads;
  }

  /**
   * Follows the crash builder path but sets no cause, exception name or dump, carrying the ANR log
   * instead. startTimeUs is set before the activity stream is read.
   */
  public static void reportAnr(PBSDKData.ANRLog.Builder anrlog, long startTime) {
    PBSDKData.CrashLog.Builder crashLogBuilder = PBSDKData.CrashLog.newBuilder();
    startTimeUs = elapsedSinceStart(startTime) * 1000;
    crashLogBuilder.setStartTimeUs(startTimeUs);
    crashLogBuilder.setActivityStream(normalizeActivities(getActivityStream(0)));
    crashLogBuilder.setAnrInfos(anrlog);
    String xid = UUID.randomUUID().toString();
    crashLogBuilder.setCrashGuid(xid);
    crashLogBuilder.setDevState(DeviceStateProvider.getInstance().getDeviceState());
    if (Agent.context != null) {
      crashLogBuilder.setAppName(Agent.context.getPackageName());
    }

    CrashInfo.setPendingBuilder(crashLogBuilder);
  }

  /**
   * Returns -1 if reading the app start time throws, which the callers turn into -1000 µs.
   */
  private static long elapsedSinceStart(long timeStamp) {
    lock.lock();
    try {
      return timeStamp - Agent.getInstance().getAppStartTime();

    } catch (Exception e) {
      return -1L;
    } finally {
      lock.unlock();
    }
  }

  @Override
  public final String toString() {
    return "ThreadInfo { "
        + "threadId='" + this.threadId + "' "
        + "threadName='" + this.threadName + "' "
        + "threadPriority='" + this.priority + "' "
        + "state='" + this.state + "' "
        + "}";
  }
}
