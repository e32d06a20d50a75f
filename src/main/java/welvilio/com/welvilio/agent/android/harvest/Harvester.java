package welvilio.com.welvilio.agent.android.harvest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentConfiguration;
import com.welvilio.sdk.proto.PBSDKTransfer;

import welvilio.logging.Logger;
import welvilio.logging.LoggerFactory;
import welvilio.upload.UploadSender;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The agent's link to the collector: builds the request header, asks for the config and hands
 * the answer to ConfigResponseHandler; its UploadSender carries the uploads. It is also the
 * identity (getId) and the header factory (buildHeader).
 */
public final class Harvester implements UploadTransport
{
  private static final Logger logger = LoggerFactory.getLogger();
  private final Agent agent;
  private final ConfigResponseHandler configHandler;
  private final UploadSender sender;
  private String id;

  public Harvester(Agent agent)
  {
    this.agent = agent;
    this.configHandler = new ConfigResponseHandler(agent, HarvestManager.getInstance());
    this.sender = new UploadSender(this);
  }

  public Agent getAgent()
  {
    return agent;
  }

  public ConfigResponseHandler getConfigHandler()
  {
    return configHandler;
  }

  @Override
  public UploadSender getClient()
  {
    return sender;
  }

  public Harvester getIdentity()
  {
    return this;
  }

  /**
   * A random id made on the first start and kept in the agent's preferences.
   */
  public synchronized String getId()
  {
    if (id == null)
    {
      SharedPreferences prefs = Agent.context.getSharedPreferences("welvilio", Context.MODE_PRIVATE);
      id = prefs.getString("deviceId", null);
      if (id == null)
      {
        id = UUID.randomUUID().toString();
        prefs.edit().putString("deviceId", id).commit();
      }
    }
    return id;
  }

  public Harvester getHeaderFactory()
  {
    return this;
  }

  /**
   * Null before the agent has its token. withDevice adds the OS version and model.
   */
  public PBSDKTransfer.SDKProtoHeader.Builder buildHeader(boolean withDevice)
  {
    if (agent.getAppKey() == null)
      return null;
    PBSDKTransfer.SDKProtoHeader.Builder header = PBSDKTransfer.SDKProtoHeader.newBuilder()
        .setAppKey(agent.getAppKey())
        .setDeviceId(getId())
        .setAppVersion(AppInfo.appVersion == null ? "" : AppInfo.appVersion)
        .setChannelId(agent.getChannelId() == null ? "" : agent.getChannelId())
        .setTimeUs(System.currentTimeMillis() * 1000L);
    if (withDevice)
      header.setOsVersion(String.valueOf(Build.VERSION.RELEASE)).setModel(String.valueOf(Build.MODEL));
    return header;
  }

  public void enableTrace(boolean enable)
  {
    configHandler.enableTrace(enable);
  }

  /**
   * Asks the collector for the config and applies it; again while the answer asks for a resend
   * (response code 14).
   */
  public void requestConfig(boolean isResend)
  {
    HarvestManager manager = HarvestManager.getInstance();
    do
    {
      logger.info(isResend ? "Config resend ..." : "Config request ...");
      manager.setNeedResend(false);
      manager.setConfigPending(true);
      ArrayList dataList = new ArrayList();
      dataList.add(PBSDKTransfer.ConfigRequest.newBuilder().setPackageName(Agent.context.getPackageName()).build().toByteArray());
      try
      {
        PBSDKTransfer.SDKResponse response = sender.send(dataList, true, true);
        if (response == null || !response.hasConfigResponse())
        {
          logger.error("No config response");
          return;
        }
        configHandler.processConfig(response.getConfigResponse(), false);
      }
      catch (Exception e)
      {
        logger.error("BRSDK-Config", e);
        return;
      }
      isResend = true;
    }
    while (manager.isNeedResend());
  }

  /**
   * Stops tracing: no more uploads and no heartbeat until a config asks for tracing again.
   */
  public void stop()
  {
    configHandler.cancelTimers();
    AgentConfiguration.getInstance().setUploadEnabled(false);
  }
}
