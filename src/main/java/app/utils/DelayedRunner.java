package app.utils;

import java.util.Timer;

import org.eclipse.swt.widgets.Display;

/**
 * Runs an action on the UI thread once a delay has passed since the last {@link #trigger()}; each
 * trigger within the delay starts the delay again (for search-as-you-type and the like).
 */
public class DelayedRunner {

	/** The display of the UI thread that created the runner; the action runs on it. */
	final Display widget;
	final Runnable action;

	private final long delayMs;
	private final Timer timer;
	private PeriodicFlushTask pending;

	/**
	 * Must be created on the UI thread.
	 *
	 * @param action  what to run on the UI thread
	 * @param delayMs how long to wait after the last trigger
	 * @param name    the name of the timer thread
	 */
	public DelayedRunner(Runnable action, long delayMs, String name) {
		this.widget = Display.getCurrent();
		this.action = action;
		this.delayMs = delayMs;
		this.timer = new Timer(name, true);
	}

	/**
	 * Schedules the action to run after the delay, cancelling a run that is still waiting.
	 */
	public synchronized void trigger() {
		if (pending != null) {
			pending.cancel();
		}
		pending = new PeriodicFlushTask(this);
		timer.schedule(pending, delayMs);
	}
}
