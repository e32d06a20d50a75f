/*
 * Each call compares the set level with that call's android.util.Log priority and forwards only
 * when the level is at or below it. Those priorities rise from VERBOSE through DEBUG, INFO and
 * WARN to ERROR, so a higher level silences more calls.
 */
package welvilio.logging;

import android.util.Log;

/**
 * Writes to the Android log under the tag "welvilio"; messages below the level are dropped.
 */
public class DefaultLogger implements Logger
{
  private static final String TAG = "welvilio";
  /**
   * Starts at INFO, so debug, verbose and trace print nothing until setLevel lowers it;
   * setLevel(Log.DEBUG) enables debug but still not verbose.
   */
  private int level = Log.INFO;

  @Override
  public void setLevel(int level)
  {
    this.level = level;
  }

  @Override
  public void error(String message)
  {
    if (level <= Log.ERROR)
      Log.e(TAG, message);
  }

  @Override
  public void error(String message, Throwable throwable)
  {
    if (level <= Log.ERROR)
      Log.e(TAG, message, throwable);
  }

  @Override
  public void info(String message)
  {
    if (level <= Log.INFO)
      Log.i(TAG, message);
  }

  @Override
  public void verbose(String message)
  {
    if (level <= Log.VERBOSE)
      Log.v(TAG, message);
  }

  @Override
  public void debug(String message)
  {
    if (level <= Log.DEBUG)
      Log.d(TAG, message);
  }

  @Override
  public void warn(String message)
  {
    if (level <= Log.WARN)
      Log.w(TAG, message);
  }

  @Override
  public void trace(String message)
  {
    // Trace shares verbose's priority and output, so the two cannot be told apart in the log.
    if (level <= Log.VERBOSE)
      Log.v(TAG, message);
  }
}
