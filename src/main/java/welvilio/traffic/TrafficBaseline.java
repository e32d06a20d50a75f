package welvilio.traffic;

import android.content.Context;

import welvilio.com.welvilio.agent.android.AgentRuntime;
import welvilio.model.Profile;
import welvilio.model.Status;

import com.welvilio.sdk.proto.PBSDKData;

/**
 * A class used for record traffic baselines and pass them to all the {@link TrafficSnapshot} instances.
 */
public class TrafficBaseline {

	// 标准的RX流量计数
	public static long baseRxBytes;

	// 标准的TX流量计数
	public static long baseTxBytes;

	// 标准的uid
	public static int uid;
	
	// Android应用程序上下文
	public static Context context;
	
	// crash的protobuf builder
	public static PBSDKData.WebviewCrash.Builder crashBuilder;
	
	public Profile profile;
	public Status status;
	
	/**
	 * Falls back to AgentRuntime's context while none has been stored here.
	 */
	public static Context getContext(){
		if(context != null){
			return context;
		}else{
			return AgentRuntime.getContext();
		}
	}

}
