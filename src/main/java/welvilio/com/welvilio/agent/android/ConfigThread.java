/*
 * Background thread that fetches the agent's first configuration. It checks network availability
 * every 10 seconds. Once the network is up, or the thread is cancelled or found interrupted at the
 * check, it calls requestConfig on the harvester taken from the agent context.
 */
package welvilio.com.welvilio.agent.android;

import welvilio.com.welvilio.agent.android.harvest.HarvestManager;
import welvilio.com.welvilio.agent.android.harvest.Harvester;
import welvilio.logging.Logger;
import welvilio.logging.LoggerFactory;

import com.welvilio.agent.android.AgentContext;
import com.welvilio.agent.android.AgentRuntime;

public final class ConfigThread extends Thread
{
  private Logger logger = LoggerFactory.getLogger();
  private Harvester harvestConfig;
  private HarvestManager harvestManager;
  private int retryIntervalMs;
  private boolean running;

  public ConfigThread(AgentContext agent)
  {
    this.harvestConfig = agent.getHarvester();
    this.harvestManager = HarvestManager.getInstance();
    this.retryIntervalMs = 10000;
    this.running = true;
  }

  public final boolean cancel()
  {
    this.running = false;
    // Thread.interrupted is static, so this reports and clears the interrupt flag of the calling
    // thread, not of this one.
    return interrupted();
  }

  @Override
  public final void run()
  {
    try
    {
      this.logger.info("First config ...");
      AgentRuntime.logger.info("First config ...");
      // Wait for network access before requesting the first configuration
      while ((!this.harvestManager.isNetworkAvailable()) && (this.running) && (!isInterrupted()))
      {
        this.logger.warn("No net access, retry after 10s ...");
        // An interrupt during this sleep ends the thread through the catch below, without
        // requesting configuration.
        Thread.sleep(this.retryIntervalMs);
      }
      this.harvestConfig.requestConfig(false);
      return;
    }
    catch (InterruptedException interruptedException)
    {
      interruptedException.printStackTrace();
      this.logger.error("ConfigThread", interruptedException);
      return;
    }
  }
}
