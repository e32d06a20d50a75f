/*
 * Singleton agent that starts data collection for the app once, if version and sampling gates
 * allow. start records the options and start times and the app's traffic baseline. It also
 * registers the app-state and Wi-Fi listeners, creates a dedicated looper thread with its handler,
 * the network probe and the harvester, and turns on the reporters. Finally it launches
 * ConfigThread. After start, upload work and the network probe run as messages on that thread,
 * while other components reach the agent's state through its getters and the AgentConfiguration
 * singleton.
 */
package com.welvilio.agent.android;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import welvilio.app.AppStateMonitor;
import welvilio.com.welvilio.agent.android.ConfigThread;
import welvilio.com.welvilio.agent.android.NetworkProbe;
import welvilio.com.welvilio.agent.android.WebviewMetaReporter;
import welvilio.com.welvilio.agent.android.harvest.AppInfo;
import welvilio.com.welvilio.agent.android.harvest.HarvestManager;
import welvilio.com.welvilio.agent.android.harvest.Harvester;
import welvilio.com.welvilio.agent.android.harvest.crash.UncaughtCrashHandler;
import welvilio.logging.Logger;
import welvilio.logging.LoggerFactory;
import welvilio.netcollect.NetResultCollector;
import welvilio.traffic.TrafficBaseline;
import welvilio.traffic.WifiTrafficReceiver;

import java.net.URL;
import java.util.Random;

/**
 * The one agent: the options given to Welvilio, the start times, the agent thread's handler
 * and the harvester. AgentCore, AgentRuntime, AgentContext, AgentController and AgentStatus
 * are views of it.
 */
public final class Agent implements AgentController, AgentContext
{
  /**
   * Application context, set only by start; null before the agent starts.
   */
  public static Context context;
  public static boolean debug;
  public static boolean verboseLogging;
  public static boolean traceLogging;
  public static boolean debugEnabled;
  public static boolean useHttp;

  /**
   * Created eagerly; getInstance and getImpl both return this one object.
   */
  private static final Agent instance = new Agent();
  private static final Logger logger = LoggerFactory.getLogger();

  private String appKey;
  private String configUrl;
  private String channelId;
  private boolean crashReportingEnabled;
  /**
   * Written inside the synchronized start but read without a lock by upload and the getters, hence
   * volatile.
   */
  private volatile boolean started;
  /**
   * Taken from uptimeMillis, which wall-clock changes do not affect; startTimeMs holds the
   * wall-clock time of the same moment.
   */
  private long appStartTime;
  private long startTimeMs;
  /**
   * Handler on the BRAgent looper thread; null until start completes.
   */
  private Handler handler;
  private Thread initThread;
  private Harvester harvester;
  private NetworkProbe networkProbe;

  public static Agent getInstance()
  {
    return instance;
  }

  public static Agent getImpl()
  {
    return instance;
  }

  /**
   * A second start is ignored. The agent does not start on Android 7+ without NougatEnable, nor
   * when this launch falls outside RateOfLaunch.
   */
  synchronized void start(Context ctx, Welvilio options)
  {
    // started is set only at the end, so a call turned away by a gate below leaves it false and a
    // later call checks the gates again.
    if (started)
      return;
    if (!options.nougatEnable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
    {
      logger.info("BRAgent not started: Nougat disabled");
      return;
    }
    // nextFloat is in [0,1), so rateOfLaunch 0.3 starts about 30% of launches, 1.0 always starts
    // and 0 never does.
    if (new Random().nextFloat() >= options.rateOfLaunch)
    {
      logger.info("BRAgent not started: outside the rate of launch");
      return;
    }
    // The application context is kept rather than the caller's, so no Activity is held for the
    // process lifetime.
    context = ctx.getApplicationContext();
    appKey = options.token;
    configUrl = options.configUrl;
    channelId = options.channelId;
    crashReportingEnabled = options.crashReportingEnabled;
    appStartTime = SystemClock.uptimeMillis();
    startTimeMs = System.currentTimeMillis();
    try
    {
      // Any failure reading the version name stores an empty string rather than aborting start.
      AppInfo.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
    catch (Exception e)
    {
      AppInfo.appVersion = "";
    }
    // The cast assumes the application context is the Application object, which is what register
    // requires.
    AppStateMonitor.getInstance().register((Application) context);

    TrafficBaseline.context = context;
    TrafficBaseline.uid = Process.myUid();
    // Received and sent byte counts for this app's uid at start, stored as the baseline.
    TrafficBaseline.baseRxBytes = TrafficStats.getUidRxBytes(TrafficBaseline.uid);
    TrafficBaseline.baseTxBytes = TrafficStats.getUidTxBytes(TrafficBaseline.uid);
    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    // Records whether Wi-Fi was on at start; the receiver registered next hears later Wi-Fi state
    // changes.
    welvilio.com.welvilio.agent.android.AgentRuntime.wifiEnabledAtStart = wifi != null && wifi.isWifiEnabled();
    context.registerReceiver(new WifiTrafficReceiver(), new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

    HandlerThread thread = new HandlerThread("BRAgent");
    thread.start();
    // Messages sent to this handler are run on the BRAgent thread by handleMessage.
    handler = new Handler(thread.getLooper(), this::handleMessage);
    networkProbe = new NetworkProbe();
    harvester = new Harvester(this);
    HarvestManager.getInstance().init(this, harvester);
    // The crash handler is installed only when crash reporting was requested.
    if (crashReportingEnabled)
      UncaughtCrashHandler.install();
    WebviewMetaReporter.getInstance().start();
    NetResultCollector.getInstance().startHandler();

    // The configuration flags are set before started and before ConfigThread runs, so anything
    // checking them after start sees the agent as enabled.
    AgentConfiguration.getInstance().setEnabled(true);
    AgentConfiguration.getInstance().setStarted(true);
    started = true;
    // Launched last, so everything it can reach through this agent, such as the handler and
    // harvester, is already set.
    initThread = new ConfigThread(this);
    initThread.start();
  }

  // 5 is the heartbeat (a timed upload); 8 and 9 start and stop the network checks
  private boolean handleMessage(Message message)
  {
    // Unhandled codes return false, which leaves the message to the Handler's own handleMessage.
    switch (message.what)
    {
    case 5:
      // Both this heartbeat (event 3) and a manual upload (event 4) run on the BRAgent thread.
      HarvestManager.getInstance().getUploadManager().uploadForEvent(3);
      return true;
    case 8:
      networkProbe.start();
      return true;
    case 9:
      networkProbe.stop();
      return true;
    default:
      return false;
    }
  }

  void upload()
  {
    // Before start there is no handler, so the call is dropped rather than posted.
    if (!started)
      return;
    // Posted so the upload runs on the agent thread, not the caller's.
    handler.post(() -> HarvestManager.getInstance().getUploadManager().uploadForEvent(4));
  }

  public HarvestManager getHarvest()
  {
    return HarvestManager.getInstance();
  }

  @Override
  public Harvester getHarvester()
  {
    return harvester;
  }

  @Override
  public Thread getInitThread()
  {
    return initThread;
  }

  @Override
  public AgentConfiguration getConfig()
  {
    return AgentConfiguration.getInstance();
  }

  @Override
  public Handler getHandler()
  {
    return handler;
  }

  @Override
  public NetworkProbe getNetworkProbe()
  {
    return networkProbe;
  }

  /**
   * The agent's hooks (lifecycle callbacks, receivers, crash handler) are in place once started.
   */
  @Override
  public boolean isHookSuccess()
  {
    // Same value as isStarted; set only after every hook in start is in place.
    return started;
  }

  @Override
  public void onConfigReceived()
  {
    // Uploads are switched on once a config has been received.
    AgentConfiguration.getInstance().setUploadEnabled(true);
  }

  public boolean isStarted()
  {
    return started;
  }

  public String getAppKey()
  {
    return appKey;
  }

  public String getConfigUrl()
  {
    return configUrl;
  }

  public String getChannelId()
  {
    return channelId;
  }

  /**
   * The device key the collector handed out with the config.
   */
  public String getEncryptionKey()
  {
    // Read from AgentConfiguration on each call, so it reflects the latest config.
    return AgentConfiguration.getInstance().getDeviceKey();
  }

  public boolean isCrashSafeGuardEnabled()
  {
    return crashReportingEnabled;
  }

  public long getAppStartTime()
  {
    return appStartTime;
  }

  public long getStartTimeMs()
  {
    return startTimeMs;
  }

  public static String getFallbackUrl()
  {
    String[] urls = ServerConfig.getUrls("uploadUrl");
    return urls != null && urls.length > 0 ? "http://" + urls[0] : null;
  }

  public static String getConfigHost()
  {
    try
    {
      // Before start configUrl is null; that case and a malformed URL both give "".
      return new URL(instance.configUrl).getHost();
    }
    catch (Exception e)
    {
      return "";
    }
  }

  /**
   * Registers the address again as the upload address, so a changed host is taken up.
   */
  public static void parseConfigUrl(String url, int retry, boolean primary)
  {
    // Registers the address as an upload host (type 1); per registerHost only a primary address
    // replaces the current upload URL and host.
    AgentConfiguration.registerHost(url, 1, primary);
  }
}
