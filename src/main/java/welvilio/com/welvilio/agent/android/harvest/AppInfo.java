package welvilio.com.welvilio.agent.android.harvest;

public final class AppInfo
{
  /** The app's versionName, set when the agent starts. */
  public static String appVersion;
}
