/*
 * Represents one report to send, built from a throwable, an ANR log, plain text, or a named file's
 * bytes depending on the constructor. The throwable and ANR constructors keep no log themselves.
 * They pass the data to ThreadInfo, which leaves a CrashLog builder pending in CrashInfo for later
 * pickup.
 */
package welvilio.com.welvilio.agent.android.harvest.crash;

import com.welvilio.sdk.proto.PBSDKData;

import java.util.Random;
import java.util.UUID;

public final class CrashReport {
  private final Random random = new Random();

  private UUID uuid;
  private CrashInfo crashInfo;
  private String content;
  private String fileName;
  private byte[] fileData;

  public CrashReport(Throwable error, long startTime) {
    Throwable rootCause = findRootCause(error);

    // Both halves come from Random, so this UUID does not carry the version-4 bits that
    // UUID.randomUUID sets.
    uuid = new UUID(random.nextLong(), random.nextLong());
    crashInfo = new CrashInfo();
    // The returned thread list is not kept; the needed effect is the builder ThreadInfo makes
    // pending.
    ThreadInfo.captureThreads(rootCause, crashInfo, startTime);
  }

  public CrashReport(PBSDKData.ANRLog.Builder logs, long startTime) {
    uuid = new UUID(random.nextLong(), random.nextLong());
    ThreadInfo.reportAnr(logs, startTime);
  }

  public CrashReport(String content) {
    uuid = new UUID(random.nextLong(), random.nextLong());
    this.content = content;
  }

  public CrashReport(String fileName, byte[] fileData) {
    this.fileName = fileName;
    this.fileData = fileData;
  }

  /**
   * Walks getCause until it returns null; for A caused by B caused by C the result is C.
   */
  private static Throwable findRootCause(Throwable error) {
    for (Throwable rootCause = error; ; ) {
      Throwable cause = rootCause.getCause();
      if (cause == null) {
        return rootCause;
      }

      rootCause = cause;
    }
  }

  public final String getContent() {
    return content;
  }

  public final String getFileName() {
    return fileName;
  }

  public final byte[] getFileData() {
    return fileData;
  }

  public final UUID getUuid() {
    return uuid;
  }

  @Override
  public final String toString() {
    return "Crash { "
        + "uuid='" + uuid + "\n"
        + "\t" + this.crashInfo.toString() + " "
        + "}";
  }
}
