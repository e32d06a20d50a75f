/*
 * Process-wide holder that init fills by setting the harvester and creating an upload manager
 * bound to it. Until then both getters return null, setNeedActionTrace does nothing and
 * isNeedActionTrace reports false. The needResend flag is the loop condition of
 * Harvester.requestConfig, which clears it before each config request, so only processing that
 * sets it again starts another round.
 */
package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.agent.android.AgentConfiguration;
import com.welvilio.agent.android.AgentController;
import com.welvilio.sdk.proto.PBSDKData;

/**
 * Holds the harvester and the upload manager of the running agent, and the config flags. It is
 * also the action trace manager.
 */
public final class HarvestManager
{
  private static final HarvestManager instance = new HarvestManager();
  private volatile Harvester harvester;
  private volatile UploadManager uploadManager;
  private volatile boolean configPending;
  private volatile boolean needResend;

  public static HarvestManager getInstance()
  {
    return instance;
  }

  /**
   * Each call builds a new UploadManager for the given harvester and replaces both fields.
   */
  public void init(AgentController agent, Harvester harvester)
  {
    this.harvester = harvester;
    this.uploadManager = new UploadManager(agent, harvester);
  }

  public Harvester getHarvester()
  {
    return harvester;
  }

  public UploadManager getUploadManager()
  {
    return uploadManager;
  }

  public boolean isNetworkAvailable()
  {
    return NetworkStatus.getInstance().isAvailable();
  }

  public PBSDKData.DevState getDeviceState()
  {
    return DeviceStateProvider.getInstance().getDeviceState();
  }

  public AgentConfiguration getAgentConfiguration()
  {
    return AgentConfiguration.getInstance();
  }

  public void setConfigPending(boolean configPending)
  {
    this.configPending = configPending;
  }

  public void setNeedResend(boolean needResend)
  {
    this.needResend = needResend;
  }

  public boolean isNeedResend()
  {
    return needResend;
  }

  /**
   * Returns this same object, so action-trace calls land on the two methods below.
   */
  public HarvestManager getActionTraceManager()
  {
    return this;
  }

  public void setNeedActionTrace(boolean needActionTrace)
  {
    if (uploadManager != null)
      uploadManager.setActionTrace(needActionTrace);
  }

  public boolean isNeedActionTrace()
  {
    return uploadManager != null && uploadManager.isActionTrace();
  }
}
