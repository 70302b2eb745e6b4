package app.schedule.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Without a licence the program runs as its free edition: a job of one unit runs, while scheduling
 * a task or running several units at once needs the Tasks feature, and the upgrade message is
 * shown instead.
 */
class LicenseDialogsTest {

	@Test
	void freeEditionRunsSingleJobsButRefusesSchedulingAndBatches() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		AtomicInteger messages = new AtomicInteger();
		try {
			assertTrue(LicenseDialogs.checkLicense(shell, 1, JobKind.JOB_EXECUTION));

			closeUpgradeMessage(display, shell, messages);
			assertFalse(LicenseDialogs.checkLicense(shell, 1, JobKind.JOB_SCHEDULING));

			closeUpgradeMessage(display, shell, messages);
			assertFalse(LicenseDialogs.checkExportLicense(shell, List.of("a", "b").size(), JobKind.JOB_EXECUTION));

			assertEquals(2, messages.get());
		} finally {
			shell.dispose();
		}
	}

	/** Closes the next dialog that opens over the shell, counting it. */
	private static void closeUpgradeMessage(Display display, Shell shell, AtomicInteger messages) {
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell open : display.getShells()) {
					if (open != shell && !open.isDisposed() && open.isVisible()) {
						messages.incrementAndGet();
						open.close();
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}
}
