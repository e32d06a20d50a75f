/*
 * On each timer run, checks whether the network can be reached. It uses the native ping when
 * AgentSettings enables it and the device state collector otherwise. If the check fails, it clears
 * the UploadManager's pending requests and logs that.
 */
package welvilio.task;

import welvilio.com.welvilio.agent.android.harvest.DeviceStateCollector;
import welvilio.com.welvilio.agent.android.harvest.UploadManager;
import welvilio.logging.Logger;

import com.welvilio.agent.android.AgentSettings;
import com.welvilio.agent.android.util.NativeTcpPing;

import java.util.TimerTask;

public final class NetworkCheckTask extends TimerTask
{
    private UploadManager harvest;
    
    private Logger log;
    public NetworkCheckTask(UploadManager harvest,Logger log){
    	this.harvest=harvest;
    	this.log=log;
    }
    
    @Override
    public void run() {
    	boolean canAceessNetwork = false;
    	if (AgentSettings.getInstance().useNativePing()) {
    		canAceessNetwork = NativeTcpPing.getInstance().isNetAvailable();
		} else {
			canAceessNetwork = DeviceStateCollector.getInstance().isNetworkAvailable();
		}
		//网络不可用
		if (!canAceessNetwork ) {
			harvest.clearPendingRequests();
			log.logMessage("Can not access network, executor clears datas from send list!");
		}
    }
}
