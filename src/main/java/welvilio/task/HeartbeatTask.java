/*
 * On each tick, sends message 5 to the agent's handler, unless the app is in the background or no
 * handler exists yet.
 */
package welvilio.task;

import welvilio.app.AppStateMonitor;

import com.welvilio.agent.android.Agent;

import java.util.TimerTask;

/**
 * 程序的定时任务，在后台执行
 *
 */
public final class HeartbeatTask extends TimerTask {

	@Override
	public void run() {
		if(AppStateMonitor.getInstance().isInBackground()){
			return;
		}
		if(Agent.getImpl().getHandler() == null){
			return;
		}
		Agent.getImpl().getHandler().sendEmptyMessage(5);
	}
}
