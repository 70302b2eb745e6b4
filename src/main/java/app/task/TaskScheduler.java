package app.task;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.schedule.ui.JobKind;
import app.schedule.ui.LicenseDialogs;
import app.schedule.ui.ScheduleEditorDialog;
import t3.utils.gui.dialogs.DialogUtils;

/**
 * Runs scheduled tasks inside the running program: each scheduled task waits for its schedule's
 * next run, runs then (with a desktop notification, as nobody started it), and waits for the run
 * after. Scheduling is part of the Tasks feature, so the licence is checked first.
 */
public enum TaskScheduler {

	SCHEDULER;

	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "Task scheduler");
		thread.setDaemon(true);
		return thread;
	});

	/** The waiting next run of each armed task, by task. */
	private final Map<AbstractTask, ScheduledFuture<?>> nextRuns = new ConcurrentHashMap<>();

	/**
	 * Asks for a schedule (starting from the first task's), gives it to every task, saves them and
	 * arms them.
	 */
	public void schedule(List<AbstractTask> tasks, Shell shell) {
		if (tasks.isEmpty() || !LicenseDialogs.checkLicense(shell, tasks, JobKind.JOB_SCHEDULING)) {
			return;
		}
		ScheduleEditorDialog dialog = new ScheduleEditorDialog(shell, tasks.get(0).getSchedule());
		if (dialog.open() != Window.OK) {
			return;
		}
		for (AbstractTask task : tasks) {
			task.setSchedule(dialog.getSchedule());
			try {
				DisplayNames.getInstance().save(task);
			} catch (Exception e) {
				DialogUtils.showError(shell, "Failed to save task", "The task was not saved.", e);
			}
			arm(task);
		}
	}

	/**
	 * Waits for the task's next run, replacing any run it was waiting for; a task without a
	 * schedule, or whose schedule has no run left, waits for nothing.
	 */
	public void arm(AbstractTask task) {
		disarm(task);
		Schedule schedule = task.getSchedule();
		if (schedule == null) {
			return;
		}
		ZonedDateTime now = ZonedDateTime.now(schedule.getZoneId());
		ZonedDateTime next = schedule.nextRun(now);
		if (next == null) {
			return;
		}
		long delay = Duration.between(now, next).toMillis();
		nextRuns.put(task, timer.schedule(() -> runScheduled(task), delay, TimeUnit.MILLISECONDS));
	}

	/**
	 * Stops waiting for the task's next run (a task removed from the store).
	 */
	public void disarm(AbstractTask task) {
		ScheduledFuture<?> next = nextRuns.remove(task);
		if (next != null) {
			next.cancel(false);
		}
	}

	/**
	 * Runs the task on the UI thread, unless it was unscheduled meanwhile, then arms its next run.
	 */
	private void runScheduled(AbstractTask task) {
		nextRuns.remove(task);
		Display.getDefault().asyncExec(() -> {
			if (task.getSchedule() == null) {
				return;
			}
			if (task.canExecuteNow()) {
				Logger.info("Running scheduled task {}", task.getName());
				task.runTask(true);
			} else {
				Logger.warn("Scheduled task {} cannot run now", task.getName());
			}
			arm(task);
		});
	}
}
