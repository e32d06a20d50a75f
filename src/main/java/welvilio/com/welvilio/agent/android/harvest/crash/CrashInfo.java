/*
 * Holds the details of one crash (start time, exception name, cause line, error dump) and,
 * separately, a single process-wide slot for a pending CrashLog builder guarded by one lock.
 * ThreadInfo fills a CrashInfo and stores a builder with setPendingBuilder. A consumer later calls
 * takePendingBuilder, which hands the builder out once and empties the slot. A second set before a
 * take replaces the earlier builder, so at most one log waits at a time.
 */
package welvilio.com.welvilio.agent.android.harvest.crash;

import welvilio.logging.Logger;
import welvilio.logging.LoggerFactory;

import com.welvilio.agent.android.Agent;
import com.welvilio.sdk.proto.PBSDKData;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class CrashInfo {

  private static Logger logger = LoggerFactory.getLogger();

  private long startTime;
  private String exceptionName;
  private String errorDump;
  private String causedBy;

  /**
   * Shared by all threads, read and written only while holding lock, and null whenever nothing is
   * waiting.
   */
  private static PBSDKData.CrashLog.Builder pendingBuilder;
  private static Lock lock = new ReentrantLock();

  public CrashInfo() {
  }

  /**
   * The slot is set to null inside the lock, so of two concurrent callers only one receives the
   * builder and the other gets null. The builder is logged only when Agent.debug is on.
   */
  public static PBSDKData.CrashLog.Builder takePendingBuilder() {
    lock.lock();
    try {
      if (pendingBuilder != null) {
        PBSDKData.CrashLog.Builder copy = pendingBuilder;
        pendingBuilder = null;

        if (Agent.debug) {
          logger.debug("CrashInfo { " +
              "start='" + copy.getStartTimeUs() + "' " +
              "exceptionName='" + copy.getExceptionName() + "' " +
              "causedBy='" + copy.getCausedBy() + "' " +
              "errorDump='" + copy.getErrordump() + "' " +
              "activityStream='" + copy.getActivityStream() + "' " +
              "}");
        }

        return copy;
      }
    } finally {
      lock.unlock();
    }

    return null;
  }

  public static void setPendingBuilder(PBSDKData.CrashLog.Builder builder) {
    lock.lock();
    try {
      pendingBuilder = builder;
    } finally {
      lock.unlock();
    }
  }

  public final void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public final void setErrorDump(String s) {
    this.errorDump = s;
  }

  public final long getStartTime() {
    return startTime;
  }

  public final void setExceptionName(String s) {
    this.exceptionName = s;
  }

  public final String getErrorDump() {
    return errorDump;
  }

  public final void setCausedBy(String s) {
    this.causedBy = s;
  }

  public final String getExceptionName() {
    return exceptionName;
  }

  public final String getCausedBy() {
    return causedBy;
  }

  @Override
  public final String toString() {
    return "CrashInfo { " +
        "start='" + startTime + "' " +
        "errordump='\n" + errorDump + "' " +
        "}";
  }
}
