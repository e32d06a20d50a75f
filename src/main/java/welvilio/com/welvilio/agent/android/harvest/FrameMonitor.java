package welvilio.com.welvilio.agent.android.harvest;

import android.view.Choreographer;

import welvilio.com.welvilio.agent.android.AgentRuntime;

/**
 * Counts frames while posted to the agent's Choreographer: each frame posts the callback again
 * until ChoreographerStopTask removes it.
 */
public final class FrameMonitor implements Choreographer.FrameCallback
{
  private static final FrameMonitor instance = new FrameMonitor();
  private long frameCount;
  private long lastFrameTimeNanos;

  public static FrameMonitor getInstance()
  {
    return instance;
  }

  @Override
  public void doFrame(long frameTimeNanos)
  {
    frameCount++;
    lastFrameTimeNanos = frameTimeNanos;
    if (AgentRuntime.choreographer != null)
      AgentRuntime.choreographer.postFrameCallback(this);
  }
}
