/*
 * Walks the SQL query tour on a plain shell, with an action registered for each step from 0 to 4
 * that records its own step number. The list of recorded steps shows which actions Next and Back
 * ran, and the checks after close() show that a second showWelcome() runs no action and leaves the
 * popup without a shell.
 */
package t3.eldanex.gui.tour;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The SQL query tour: it opens on its welcome screen, each step runs the action registered for
 * it, and once closed it shows nothing more.
 */
class SqlQueryTourTest {

	@Test
	void theTourWalksItsStepsAndStaysClosed() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setSize(900, 700);
		shell.open();
		try {
			SqlQueryTour.init(shell);
			SqlQueryTour tour = SqlQueryTour.getInstance();
			List<Integer> steps = new ArrayList<>();
			for (int step = 0; step <= 4; step++) {
				int shown = step;
				// The loop variable is copied into the effectively final shown, so the lambda can
				// capture it.
				tour.registerAction(step, () -> steps.add(shown), shell);
			}
			tour.showWelcome();
			pump(display);
			assertEquals(0, tour.getStep());
			assertTrue(tour.started);

			tour.popup.nextStep();
			tour.popup.nextStep();
			assertEquals(2, tour.getStep());
			tour.popup.previousStep();
			// Two Next calls run the actions of steps 1 and 2, and Back runs step 1 again;
			// showWelcome() ran no action for step 0.
			assertEquals(List.of(1, 2, 1), steps);

			tour.close();
			tour.showWelcome();
			pump(display);
			assertTrue(tour.closed);
			assertEquals(List.of(1, 2, 1), steps);
			assertEquals(null, tour.popup.getShell());
		} finally {
			shell.dispose();
		}
	}

	private static void pump(Display display) {
		// Twenty rounds, each draining every pending event and then sleeping 20 ms, give about 400
		// ms plus dispatch time.
		for (int i = 0; i < 20; i++) {
			while (display.readAndDispatch()) {
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restore the interrupt flag that Thread.sleep cleared.
				Thread.currentThread().interrupt();
			}
		}
	}
}
