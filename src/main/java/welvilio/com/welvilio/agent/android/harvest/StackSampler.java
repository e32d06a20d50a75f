/*
 * Turns the main thread's current stack into one string: the given time, '@', then each frame's
 * text followed by ';'.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.os.Looper;

/**
 * Takes the main thread's stack at a method start ("time@frame;frame;...").
 */
public final class StackSampler
{
  private static final StackSampler instance = new StackSampler();

  public static StackSampler getInstance()
  {
    return instance;
  }

  public static Object capture(long time)
  {
    StringBuilder sample = new StringBuilder().append(time).append('@');
    // The stack is read from the calling thread, so it shows wherever the main thread is at that
    // moment.
    for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace())
      sample.append(element).append(';');
    return sample.toString();
  }
}
