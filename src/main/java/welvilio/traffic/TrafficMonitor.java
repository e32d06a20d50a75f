package welvilio.traffic;

/**
 * The app's traffic since the last update, split into Wi-Fi and mobile bytes.
 */
public final class TrafficMonitor
{
  public static TrafficMonitor instance;
  public static final TrafficMonitor stats = new TrafficMonitor();
  private final TrafficSnapshot snapshot = new TrafficSnapshot();
  public long wifiUsage;
  public long mobileUsage;

  public TrafficMonitor()
  {
  }

  public void update()
  {
    snapshot.refresh();
    wifiUsage = snapshot.wifiBytes;
    mobileUsage = snapshot.mobileBytes;
  }
}
