package welvilio.timer;

/**
 * An enum with two constants, STARTED and STOPPED, and nothing else.
 */
public enum TimerState
{
  STARTED, STOPPED
}
