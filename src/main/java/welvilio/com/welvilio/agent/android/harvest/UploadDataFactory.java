package welvilio.com.welvilio.agent.android.harvest;

import android.os.SystemClock;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.harvest.Statistics;
import com.welvilio.sdk.proto.PBSDKData;
import com.welvilio.sdk.proto.PBSDKTransfer;

import welvilio.com.welvilio.agent.android.harvest.crash.CrashInfo;
import welvilio.com.welvilio.agent.android.webview.WebviewReporter;
import welvilio.netcollect.NetResultCollector;
import welvilio.traffic.TrafficBaseline;

/**
 * Builds one UploadData from what the agent holds now: the current activity up to now, the
 * network results and the Statistics data; with withPending also the crash, WebView crash and
 * WebView page records waiting. quit marks the activity as left.
 */
public final class UploadDataFactory
{
  public PBSDKTransfer.UploadData.Builder create(boolean quit, boolean withPending)
  {
    PBSDKTransfer.UploadData.Builder data = PBSDKTransfer.UploadData.newBuilder();
    data.setMonitorTime(System.currentTimeMillis());
    data.getActivityResultsBuilder().getActivityBuilder()
        .setActivityName(ActivityInfo.getActivityName())
        .setStartTimeUs(ActivityInfo.getStartTimeUs())
        .setEndTimeUs((SystemClock.uptimeMillis() - Agent.getInstance().getAppStartTime()) * 1000L);
    data.addActionActivityResultBuilder().setIsQuit(quit);
    for (Object result : NetResultCollector.getInstance().buildUploadList())
      data.addNetResults((PBSDKData.NetResult.Builder) result);
    Statistics.fill(data);
    if (withPending)
    {
      PBSDKData.CrashLog.Builder crash = CrashInfo.takePendingBuilder();
      if (crash != null)
        data.addCrashLogs(crash);
      if (TrafficBaseline.crashBuilder != null)
      {
        data.addWebviewCrashes(TrafficBaseline.crashBuilder);
        TrafficBaseline.crashBuilder = null;
      }
      for (Object page : WebviewReporter.pendingResults)
      {
        data.addWebviewResults((PBSDKData.WebviewResult.Builder) page);
        WebviewReporter.pendingResults.remove(page);
      }
    }
    return data;
  }
}
