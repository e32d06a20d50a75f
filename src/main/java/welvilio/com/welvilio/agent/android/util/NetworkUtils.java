package welvilio.com.welvilio.agent.android.util;

import android.os.Environment;

import welvilio.logging.Logger;
import welvilio.logging.LoggerFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class NetworkUtils
{

    private static Logger logger ;
    
    private  static String TAG = "Utils";
    private static ExecutorService executor;

    static {
        logger = LoggerFactory.getLogger();
        // With one worker thread, commands run one at a time, so a call waits behind any command
        // still running.
        executor = Executors.newFixedThreadPool(1);
    }

    public static String getDnsServer() {
        // 先从 net.dns1 获取DNS服务器，获取不到再尝试 net.dns2
        String dnsServer = runCommand("getprop net.dns1", 10000);
        if (dnsServer != null && dnsServer.length() > 0 && !dnsServer.contains("0.0.0.0")) {
            return dnsServer;
        }
        dnsServer = runCommand("getprop net.dns2", 10000);
        if (dnsServer != null && !dnsServer.equals("") && !dnsServer.contains("0.0.0.0")) {
            return dnsServer;
        }
        return "0.0.0.0";
    }
    
    private static String runCommand(String command, int timeout){
    	String dnsServer = "0.0.0.0";
    	try {
			CommandTask task = new CommandTask(command);
			Future submitRet = executor.submit(task);
			submitRet.get(10000, TimeUnit.MILLISECONDS);
			dnsServer = (String) submitRet.get();
		} catch (Throwable e) {
			logger.logError(TAG, e);
		}
    	return dnsServer;
    }
    
    public static String getSdcardPath(){
		try {
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
			if (sdCardExist) {
				return Environment.getExternalStorageDirectory().getCanonicalPath();
			}

		} catch (Exception e) {
			
		}
		return null;
	}
    
}
