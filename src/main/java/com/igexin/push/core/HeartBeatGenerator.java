/*
 * Adapts the heartbeat period, in milliseconds, through a three-state machine driven by integer
 * event codes, and reports the period to use. Callers pass events to onEvent. It reads the shared
 * state and failCount, may move heartBeatInterval by quarter steps of the 240000 ms default, and
 * changes state through setState, which also clears failCount. getInterval then returns that
 * period, a configured override, or a one-hour fallback when the connection is not usable. The
 * state and event codes come from the two nested constant classes.
 */
package com.igexin.push.core;

import com.igexin.base.common.log.Logger;
import com.igexin.push.config.PushConfig;

public final class HeartBeatGenerator {
  private static HeartBeatGenerator mInstance = null;

  private static final String TAG = "HeartBeatGenerator";
  /**
   * The base period of 240000 ms also sets the step size, a quarter of it (60000 ms), and the
   * upper cap of seven quarters (420000 ms).
   */
  private static final long HEART_BEAT_INTERVAL = 240000L; //默认心跳间隔
  public long heartBeatInterval = HEART_BEAT_INTERVAL;//心跳间隔


  // 自动调整 | 心跳状态值
  private int state = HeartBeatState.STABLE;
  //inner 自动调整 | 心跳事件持续发生数，用来叠加
  private long failCount = 0;

  /**
   * Creates the single shared instance on the first call, and every later call returns that same
   * object.
   */
  public static HeartBeatGenerator getInstance() {
    if (mInstance == null) {
      mInstance = new HeartBeatGenerator();
    }
    return mInstance;
  }

  private HeartBeatGenerator() {
  }

  private void setInterval(long interval) {
    Logger.log(CoreConstants.LOG_TAG);
    heartBeatInterval = interval;
  }

  private void onEventNormal(int event) {
    int nextState = 0;
    switch (event) {
      case HeartBeatEvent.INCREASE:
        setInterval(Math.min(this.heartBeatInterval + HEART_BEAT_INTERVAL / 4, HEART_BEAT_INTERVAL * 7 / 4));
        nextState = HeartBeatState.STABLE;
        break;
      case HeartBeatEvent.DECREASE:
      case HeartBeatEvent.KEEP:
        failCount += 1;
        if (failCount >= 2) {
          setInterval(Math.max(this.heartBeatInterval - HEART_BEAT_INTERVAL / 4, HEART_BEAT_INTERVAL));
          nextState = HeartBeatState.EXTENDED;
        } else {
          return;
        }
        break;
      case HeartBeatEvent.RESET:
        setInterval(HEART_BEAT_INTERVAL);
        setState(HeartBeatState.STABLE);
        return;
      default:
        return;
    }
    setState(nextState);
  }

  private void onEventExtended(int event) {
    int nextState = 0;
    switch (event) {
      case HeartBeatEvent.INCREASE:
        nextState = HeartBeatState.EXTENDED;
        break;
      case HeartBeatEvent.DECREASE:
      case HeartBeatEvent.KEEP:
        setInterval(Math.max(this.heartBeatInterval - HEART_BEAT_INTERVAL / 4, HEART_BEAT_INTERVAL));
        failCount += 1;
        if (failCount >= 2) {
          setInterval(HEART_BEAT_INTERVAL);
          nextState = HeartBeatState.REDUCED;
        } else {
          return;
        }
        break;
      case HeartBeatEvent.RESET:
        setInterval(HEART_BEAT_INTERVAL);
        setState(HeartBeatState.STABLE);
        return;
      default:
        return;
    }
    setState(nextState);
  }

  private void onEventReduced(int event) {
    int nextState = 0;
    switch (event) {
      case HeartBeatEvent.INCREASE:
        setInterval(HEART_BEAT_INTERVAL);
        nextState = HeartBeatState.STABLE;
        break;
      case HeartBeatEvent.DECREASE:
      case HeartBeatEvent.KEEP:
        nextState = HeartBeatState.REDUCED;
        break;
      case HeartBeatEvent.RESET:
        setInterval(HEART_BEAT_INTERVAL);
        setState(HeartBeatState.STABLE);
        return;
      default:
        return;
    }
    setState(nextState);
  }

  /**
   * Every transition clears failCount, including one into the current state, so an INCREASE in
   * STABLE or EXTENDED breaks a run of failures.
   */
  private void setState(int state) {
    Logger.log(CoreConstants.LOG_TAG);
    this.state = state;
    failCount = 0;
  }

  /**
   * RESET from any state restores 240000 ms and STABLE. Event codes other than the four defined
   * ones, or an unknown state, leave everything unchanged.
   */
  public final void onEvent(int event) {
    Logger.log(CoreConstants.LOG_TAG);
    switch (state) {
      case HeartBeatState.STABLE:
        switch (event) {
          case HeartBeatEvent.INCREASE:
            // Example: the period grows from 240000 to 300000, then 360000, then 420000, and stays
            // at 420000 after that.
            setInterval(Math.min(this.heartBeatInterval + HEART_BEAT_INTERVAL / 4, HEART_BEAT_INTERVAL * 7 / 4));
            setState(HeartBeatState.STABLE);
            break;
          case HeartBeatEvent.DECREASE:
          case HeartBeatEvent.KEEP:
            failCount += 1;
            if (failCount >= 2) {
              // On the second failure the period drops one step but never below 240000, so 360000
              // becomes 300000, and the machine moves to EXTENDED.
              setInterval(Math.max(this.heartBeatInterval - HEART_BEAT_INTERVAL / 4, HEART_BEAT_INTERVAL));
              setState(HeartBeatState.EXTENDED);
            }
            break;
          case HeartBeatEvent.RESET:
            setInterval(HEART_BEAT_INTERVAL);
            setState(HeartBeatState.STABLE);
            break;
          default:
            break;
        }
        break;
      case HeartBeatState.EXTENDED:
        switch (event) {
          case HeartBeatEvent.INCREASE:
            // The state and period stay the same here, and the only effect is clearing failCount.
            setState(HeartBeatState.EXTENDED);
            break;
          case HeartBeatEvent.DECREASE:
          case HeartBeatEvent.KEEP:
            // Each failure first lowers the period by 60000, with 240000 as the floor. The second
            // failure then forces 240000 and moves to REDUCED.
            setInterval(Math.max(this.heartBeatInterval - HEART_BEAT_INTERVAL / 4, HEART_BEAT_INTERVAL));
            failCount += 1;
            if (failCount >= 2) {
              setInterval(HEART_BEAT_INTERVAL);
              setState(HeartBeatState.REDUCED);
            }
            break;
          case HeartBeatEvent.RESET:
            setInterval(HEART_BEAT_INTERVAL);
            setState(HeartBeatState.STABLE);
            break;
          default:
            break;
        }
        break;
      case HeartBeatState.REDUCED:
        switch (event) {
          case HeartBeatEvent.INCREASE:
            setInterval(HEART_BEAT_INTERVAL);
            setState(HeartBeatState.STABLE);
            break;
          case HeartBeatEvent.DECREASE:
          case HeartBeatEvent.KEEP:
            // In REDUCED, failures keep both the state and the period, and only INCREASE or RESET
            // leave it.
            setState(HeartBeatState.REDUCED);
            break;
          case HeartBeatEvent.RESET:
            setInterval(HEART_BEAT_INTERVAL);
            setState(HeartBeatState.STABLE);
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
  }

  public final long getInterval() {
    long interval = heartBeatInterval;
    // 配置的心跳间隔（秒）优先
    if (PushConfig.heartbeatSeconds > 0) {
      interval = PushConfig.heartbeatSeconds * 1000;
      Logger.log(CoreConstants.LOG_TAG);
    }
    // 条件不满足时使用 1 小时间隔
    long result = 3600000L;
    // All three must hold for the computed period to apply: network available, connected, and
    // manager status active. If any one fails, the 3600000 ms value is returned.
    if (!CoreRuntime.networkAvailable || !CoreRuntime.connected || !CoreLogic.Manager.getInstance().status.active) {
      Logger.log(CoreConstants.LOG_TAG);
    } else {
      result = interval;
    }
    Logger.log(CoreConstants.LOG_TAG);
    return result;
  }

  /**
   * 心跳状态值
   */

  static final class HeartBeatState {
    public static final int STABLE = 1;//稳定
    public static final int EXTENDED = 2;//延长
    public static final int REDUCED = 3;//缩短
    private static final int[] VALUES = {STABLE, EXTENDED, REDUCED};
    private HeartBeatState() {
    }

    public static int[] values() {
      // Returns a fresh copy, so callers cannot change the shared array.
      return VALUES.clone();
    }
  }

  /**
   * 心跳事件名
   */
  public static final class HeartBeatEvent {
    public static final int INCREASE = 1; // 增加
    public static final int DECREASE = 2; // 减少
    public static final int KEEP = 3; // 维持
    public static final int RESET = 4; // 归位
    private static final int[] VALUES = {INCREASE, DECREASE, KEEP, RESET};

    private HeartBeatEvent() {
    }

    public static int[] values() {
      // Returns a fresh copy, so callers cannot change the shared array.
      return VALUES.clone();
    }
  }
}
