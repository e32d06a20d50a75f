/*
 * Times one interval in milliseconds with uptimeMillis, which does not count deep sleep.
 */
package welvilio.timer;

import android.os.SystemClock;

/**
 * 计时器
 * 使用的时钟是单调递增时钟，不受系统时间的影响
 */
public final class Stopwatch {

	private TimerState state; // 定时器状态

	private long startTime; // 开始定时的时间戳(ms)

	private long stopTime;// 结束计时的时间戳(ms)
	
	public Stopwatch() {
	}
	
	/**
	 * 启动定时器
	 */
	public final void start() {
		state = TimerState.STARTED;
		startTime = SystemClock.uptimeMillis();
	}

	/**
	 * 停止定时器
	 * @return 如果定时器是启动状态，则返回持续的时间，否则为-1
	 */
	public final long stop() {
		stopTime = SystemClock.uptimeMillis();
		// Only the first stop after a start returns a duration. Any other stop returns -1 but
		// still updates stopTime.
		if (state == TimerState.STARTED) {
			state = TimerState.STOPPED;
			return (stopTime - startTime);
		} else {
			return -1;
		}
	}
}
