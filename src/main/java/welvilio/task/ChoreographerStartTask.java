/*
 * Runs on the timer thread and registers the FrameMonitor frame callback with a Choreographer. It
 * first prepares a Looper, because Choreographer.getInstance needs one on the calling thread.
 * AgentRuntime.choreographer is created on the first run and reused afterwards.
 */
package welvilio.task;

import android.os.Looper;
import android.view.Choreographer;

import welvilio.com.welvilio.agent.android.AgentRuntime;
import welvilio.com.welvilio.agent.android.harvest.FrameMonitor;
import welvilio.logging.Logger;

import java.util.TimerTask;

/**
 * Choreographer启动设置回调的定时器
 */
public final class ChoreographerStartTask extends TimerTask {

    private Logger logger;

    public ChoreographerStartTask(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void run() {
        try{
            if (Looper.myLooper() == null){
                Looper.prepare();
            }

            if (AgentRuntime.choreographer == null){
                AgentRuntime.choreographer = Choreographer.getInstance();
            }

            AgentRuntime.choreographer.postFrameCallback(FrameMonitor.getInstance());

            // Blocks the timer thread so that frame callbacks are delivered; it returns only after
            // this looper quits.
            Looper.loop();
        } catch (Exception e){
            logger.logMessage("StartChoreographerTask Exception:" + e.toString());
        }
    }

}
