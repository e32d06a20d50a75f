/*
 * Applies a server configuration response to the agent. processConfig records the response and
 * saves the reconnect interval and response time to shared preferences. It then checks the device
 * key and ping addresses, starts TCP pinging when the address set changes, schedules a repeating
 * heartbeat timer and stores the result address and monitoring values that the getters return.
 * reprocessConfig replays the last stored response and skips that one-time bookkeeping. Response
 * code 14 asks the harvest manager to resend and does not apply the configuration, and
 * cancelTimers stops the heartbeat so a later response can schedule a new one.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.content.Context;
import android.content.SharedPreferences;

import welvilio.app.ContextProvider;
import welvilio.com.welvilio.agent.android.util.ResponseCodeUtil;
import welvilio.logging.Logger;
import welvilio.logging.LoggerFactory;
import welvilio.task.HeartbeatTask;

import com.welvilio.agent.android.util.NativeTcpPing;
import com.welvilio.sdk.proto.PBSDKTransfer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ScheduledExecutorService;

public final class ConfigResponseHandler {
    private String ipAddress;
    private HarvestManager harvestManager;
    private PBSDKTransfer.ConfigResponse configResponse;
    private int responseCode = 0 ;
    private String statMainId = "";
    private long monitorTime = 0;
    private String resultAddress = "";
    private int recoveryCycle = 0;
    private boolean needTrace = true;
    /**
     * Addresses currently being pinged; each response's list is compared with these so pinging
     * restarts only when the set changes.
     */
    private String[] pingAddresses = new String[]{};
    private com.welvilio.agent.android.AgentController agent;
    private com.welvilio.agent.android.AgentConfiguration agentSettings;
    /**
     * Resend attempts left for consecutive code-14 responses; any other code resets it to 3.
     */
    private int retryCount = 3;
    private static Logger logger = LoggerFactory.getLogger();
    private static NativeTcpPing tcpPinger = NativeTcpPing.getInstance();
    private Timer dataTimer;
    private HeartbeatTask dataTimerTask;
    /**
     * configValid is cleared again when a required field fails or pinging cannot start, while
     * configReceived stays true once any response got past the hook check.
     */
    private boolean configValid = false;
    private boolean configReceived = false;
    private long deviceIp = 0;

    public ConfigResponseHandler(com.welvilio.agent.android.AgentController agent, HarvestManager harvestManager) {
        this.agent = agent;
        this.needTrace = true;
        this.configValid = false;
        this.harvestManager = harvestManager;
        this.agentSettings = this.harvestManager.getAgentConfiguration();

    }

    /**
     * Returns true and adopts pingAddrs when the length differs or any new entry is missing from
     * the current list; order is ignored, so [a,b] then [b,a] gives false, and [a,b] then [a,a]
     * also gives false because every entry is found.
     */
    private boolean updatePingAddresses(String[] pingAddrs) {
        boolean isDiff = false;
        if (pingAddresses.length != pingAddrs.length) {
            pingAddresses = pingAddrs;
            isDiff = true;
        } else {
            List list = Arrays.asList(pingAddresses);
            for (String addr : pingAddrs) {
                if (!list.contains(addr)) {
                    isDiff = true;
                    break;
                }
            }
            if (isDiff) {
                pingAddresses = pingAddrs;
            }
        }
        return isDiff;
    }

    /**
     * Does nothing until processConfig has stored a first response.
     */
    public final void reprocessConfig() {
        if (null == this.configResponse) {
            return;
        }
        this.processConfig(this.configResponse, true);
    }

    public final void resetDeviceIp(long deviceIp) {
        // 此处设备ip不赋值
        this.deviceIp = 0;
    }

    /**
     * When the hook failed, it returns before any state changes, so the response is not stored and
     * reprocessConfig cannot replay it.
     */
    public final void processConfig(PBSDKTransfer.ConfigResponse response, boolean isReProcess) {
        if (!agent.isHookSuccess()) {
            com.welvilio.agent.android.AgentConfiguration.agentLog.info("BRAgent parse config response but hook exception!");
            return;
        }

        // Only a fresh response replaces the stored one; a replay passes the stored object back
        // in.
        if (!isReProcess) {
            com.welvilio.agent.android.AgentConfiguration.agentLog.info("BRAgent connect server success");
            this.logger.info("BRAgent connect server success");
            this.configResponse = response;
        }

        if (!isReProcess){
            logger.info("NextConInterval:" + response.getNextConInterval());
            ResponseCodeUtil.handleResponseCode(response.getResponseCode());
            Context context = ContextProvider.getContext();
            int nextConInterval = response.getNextConInterval();
            // commit() writes synchronously, so the interval and response time are on disk before
            // processing goes on.
            SharedPreferences.Editor intervalEditor = context.getSharedPreferences("ConIntervalSP", Context.MODE_PRIVATE).edit();
            intervalEditor.putInt("nextConInterval", nextConInterval);
            intervalEditor.commit();
            Context timeContext = ContextProvider.getContext();
            long responseTime = System.currentTimeMillis();
            SharedPreferences.Editor timeEditor = timeContext.getSharedPreferences("configResponseTimeSP", Context.MODE_PRIVATE).edit();
            timeEditor.putLong("configResponseTime", responseTime);
            timeEditor.commit();
        }

        // Cleared on every pass that gets past the hook check, including replays and responses
        // that later fail checks.
        harvestManager.setConfigPending(false);

        this.needTrace = response.getNeedTrace();
        if (com.welvilio.agent.android.AgentConfiguration.getInstance().isEnabled()
                && com.welvilio.agent.android.AgentConfiguration.getInstance().isStarted()) {
            try {
                // Exceptions from the controller callback are swallowed so the rest of the
                // configuration is still applied.
                agent.onConfigReceived();
            } catch (Throwable e) {
            }
        }
        harvestManager.getActionTraceManager().setNeedActionTrace(response.getNeedActionTrace());
        // Both flags are set before the checks below, which can clear configValid and return
        // early.
        configValid = true;
        configReceived = true;
        responseCode = response.getResponseCode();
        String deviceKey = response.getDevicekey();
        // With retryCount at 3, three code-14 responses in a row request a resend with the count
        // going to 2, 1 and 0, and a fourth resets it to 3 without requesting one.
        if (responseCode == 14) {
            needTrace = false;
            ipAddress = response.getGetIpAddress();
            // resend the request at most three times in a row
            if (retryCount > 0) {
                retryCount = retryCount - 1;
                logger.info("---responseCode send---");
                harvestManager.setNeedResend(true);
            } else {
                retryCount = 3;
            }
        } else {
            // When tracing is off it returns here and configValid stays true, but device IP,
            // monitor time, result address and timer keep their earlier values.
            retryCount = 3;
            if (!needTrace) {
                com.welvilio.agent.android.AgentConfiguration.agentLog.info("No need to trace from Config");
                this.logger.info("No need to trace from Config");
                return;
            }

            // A missing device key stops processing before pinging or timers are touched.
            if (null != deviceKey && deviceKey.length() > 0) {

                agentSettings.setDeviceKey(response.getDevicekey());
            } else {
                logger.error("Server err : deviceKey null");
                configValid = false;
                return;
            }

            String addr = response.getPingAddress();
            if (null == addr || addr.length() <= 0) {
                logger.error("Server err : pingAddress null");
                configValid = false;
                return;
            }

            // When pinging is disabled the address is still required above, but nothing is
            // registered or pinged.
            if (agentSettings.isPingEnabled()) {
                // An address with no ';' is handled as a one-element list and registered with the
                // flag set to true.
                if (!addr.contains(";")) {
                    logger.warn("Reveived old pingAddr : " + addr);
                    String[] pingAddr = new String[]{addr};
                    if (updatePingAddresses(pingAddr)) {
                        com.welvilio.agent.android.AgentConfiguration.registerHost(addr, 2, true);
                        try {
                            logger.info("startPing");
                            tcpPinger.startPing(pingAddr, 4000, 5000, 1, 30);
                        } catch (Exception e) {
                            logger.exception("BRSDK-CR", e);
                            configValid = false;
                            return;
                        }
                    }

                } else {
                    // For "a;b;c" the flag is true only for "a", so registration order follows the
                    // server's order.
                    String[] pingAddr = addr.split(";");
                    if (updatePingAddresses(pingAddr)) {
                        boolean isFirst = true;
                        for (String str : pingAddr) {
                            com.welvilio.agent.android.AgentConfiguration.registerHost(str, 2, isFirst);
                            isFirst = false;
                        }

                        try {
                            tcpPinger.startPing(pingAddr, 4000, 5000, 1, 30);
                        } catch (Exception e) {
                            logger.exception("BRSDK-CR", e);
                            configValid = false;
                            return;
                        }
                    }
                }
            }

            // These values are stored only on a response that passed every check above.
            this.deviceIp = response.getDeviceIp();
            this.monitorTime = response.getMonitorTime();
            this.recoveryCycle = response.getRecoveryCycle();
            this.resultAddress = response.getResultAddress();
            this.statMainId = response.getStatmainid();

            int underBackgroundTime = response.getInteractThreshold();
            // A threshold of 0 keeps the current setting; for example, 30 becomes 30000.
            if (0 != underBackgroundTime) {
                com.welvilio.agent.android.AgentConfiguration.getInstance().setInteractThreshold(underBackgroundTime * 1000);
            }


            // recoveryCycle is in seconds and Timer uses milliseconds, so 60 gives a 60000 ms
            // first delay and period; 0 leaves any running timer as it is.
            int interval = this.recoveryCycle;
            try {
                if (0 != interval) {
                    if (dataTimer == null) {
                        dataTimer = new Timer();
                    }

                    if (dataTimerTask == null) {
                        dataTimerTask = new HeartbeatTask();
                    }
                    // A TimerTask can be scheduled only once, so a second schedule of the same
                    // task throws, and the catch below only logs it.
                    dataTimer.schedule(dataTimerTask, interval * 1000, interval * 1000);
                    logger.info("launch dataTimer success ...");
                    com.welvilio.agent.android.AgentConfiguration.agentLog.debug("launch data timer success ...");

                }
            } catch (Throwable e) {
                logger.info(e.toString());
            }


            // The host is registered with the address as received, before any trailing slash is
            // added.
            com.welvilio.agent.android.AgentConfiguration.registerHost(resultAddress, 1, true);
            try {
                URL url = new URL(resultAddress);
                String path = url.getPath();
                if (!path.endsWith("/")) {
                    resultAddress = resultAddress + "/";
                }
            } catch (MalformedURLException e) {
                logger.exception("BRSDK-CR", e);
            }

            com.welvilio.agent.android.AgentConfiguration.agentLog.debug("CR OK");
        }
    }

    /**
     * Clears configValid whatever the argument is.
     */
    public final void markConfigInvalid(boolean isConfigValid) {
        this.configValid = false;
    }

    public final long getMonitorTime() {
        return this.monitorTime;
    }

    /**
     * Clears configReceived whatever the argument is.
     */
    public final void resetConfigReceived(boolean isConfigReceived) {
        this.configReceived = false;
    }

    /**
     * Both references are set to null so the next processConfig creates a new Timer and task,
     * which a cancelled Timer or task could not take.
     */
    public final void cancelTimers() {
        if (dataTimer != null) {
            dataTimer.cancel();
            dataTimer.purge();
            dataTimer = null;
        }
        if (dataTimerTask != null) {
            dataTimerTask.cancel();
            dataTimerTask = null;
        }
    }


    /**
     * Sets needTrace to true whatever the argument is; the next processed response overwrites it.
     */
    public final void enableTrace(boolean enable) {
        this.needTrace = true;
    }

    public final ScheduledExecutorService getExecutor() {
        return null;
    }

    public final String getResultAddress() {
        return resultAddress;
    }

    public final long getDeviceIp() {
        return deviceIp;
    }

    public final boolean isConfigValid() {
        return configValid;
    }

    public final boolean isConfigReceived() {
        return configReceived;
    }

    public final String getStatMainId() {
        return statMainId;
    }

    /**
     * Returns the same monitorTime field as getMonitorTime.
     */
    public final long getMonitorInterval() {
        return monitorTime;
    }

    public final String getIpAddress() {
        return ipAddress;
    }

    public final boolean isNeedTrace() {
        return needTrace;
    }

    /**
     * Shows the last response code and the values stored from the last response that passed all
     * checks.
     */
    @Override
    public final String toString() {
        return "ConfigResponse {" +
                " responseCode='" + responseCode + '\'' +
                ", statMainId='" + statMainId + '\'' +
                ", monitorTime='" + monitorTime + '\'' +
                ", resultAddress='" + resultAddress + '\'' +
                ", recoveryCycle='" + recoveryCycle + '\'' +
                ", needTrace='" + needTrace + '\'' +
                " }";
    }
}
