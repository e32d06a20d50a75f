package welvilio.task;

import android.os.Looper;

import welvilio.com.welvilio.agent.android.AgentRuntime;
import welvilio.com.welvilio.agent.android.harvest.FrameMonitor;
import welvilio.logging.Logger;

import java.util.TimerTask;

/**
 * Choreographer停止移除回调的定时器
 */
public final class ChoreographerStopTask extends TimerTask {

    private Logger logger;

    public ChoreographerStopTask(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void run() {
        try{
            // There is nothing to remove if the start task never created the choreographer.
            if (AgentRuntime.choreographer == null) {
                return;
            }

            if (Looper.myLooper() == null){
                Looper.prepare();
            }

            AgentRuntime.choreographer.removeFrameCallback(FrameMonitor.getInstance());

            // The looper quits first, so the loop returns once what is queued has run and the
            // timer thread goes on to its next task.
            Looper.myLooper().quitSafely();
            Looper.loop();
        } catch (Exception e){
            logger.logMessage("StopChoreographerTask Exception:" + e.toString());
        }
    }

}
