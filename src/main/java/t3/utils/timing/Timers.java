package t3.utils.timing;

import java.time.LocalDateTime;
import java.util.Timer;
import java.util.TimerTask;

import app.utils.gui.ElapsedTimeClock;

/**
 * Keeps the elapsed-time clocks (spinner widgets) of running queries and jobs ticking: one shared
 * timer thread updates each clock once a second, on the UI thread, until its task is stopped or the
 * clock is disposed.
 */
public final class Timers {

	private static final long PERIOD_MILLIS = 1000;
	private static final Timer TIMER = new Timer("Elapsed time clocks", true);

	private Timers() {
	}

	/**
	 * Starts updating the clock with the time since (or until) the moment.
	 *
	 * @return the task, to stop with {@link #stop}
	 */
	public static TimerTask start(ElapsedTimeClock clock, LocalDateTime moment) {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (clock.isDisposed()) {
					cancel();
					return;
				}
				clock.getDisplay().asyncExec(() -> {
					if (!clock.isDisposed()) {
						clock.setTime(moment);
					}
				});
			}
		};
		TIMER.scheduleAtFixedRate(task, PERIOD_MILLIS, PERIOD_MILLIS);
		return task;
	}

	public static TimerTask schedule(ElapsedTimeClock clock, LocalDateTime moment) {
		return start(clock, moment);
	}

	public static TimerTask createSpinnerTask(ElapsedTimeClock clock, LocalDateTime moment) {
		return start(clock, moment);
	}

	/**
	 * Stops updating the clock; a null task is ignored.
	 */
	public static void stop(TimerTask task) {
		if (task != null) {
			task.cancel();
		}
	}

	public static void cancel(TimerTask task) {
		stop(task);
	}
}
