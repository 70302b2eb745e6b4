/*
 * Checks that starting the window after the stored last version changes shows the What's new page
 * exactly once, and that the next start shows nothing and stores the current version. Each test
 * points app.dataDir at a fresh temporary directory so the "window" PropertyStore starts empty,
 * and puts the old value back afterwards. A timer that re-arms itself every 200 ms closes visible
 * application-modal shells and records their titles. The page can therefore be counted either as a
 * tab or as a modal dialog, and no dialog can block the event loop.
 */
package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.AppInfo;
import t3.utils.preferences.PropertyStore;
import t3.utils.state.TabContext;

/**
 * The first start of a new version shows the What's new page once (a tab, or where the machine
 * has no browser, the error that says so); the next start shows nothing.
 */
class WhatsNewAfterUpdateTest {

	private String dataDir;
	private Display display;
	private final List<String> dialogs = new ArrayList<>();
	private Runnable closer;

	@BeforeEach
	void start() throws Exception {
		// Kept so that stop can restore it, or clear the property when it was unset (null).
		dataDir = System.getProperty("app.dataDir");
		System.setProperty("app.dataDir", Files.createTempDirectory("update").toString());
		display = Display.getDefault();
		// Only shells that are visible and carry the APPLICATION_MODAL style bit are closed, so
		// the main window stays open; the runnable schedules itself again on every run.
		closer = () -> {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && (shell.getStyle() & SWT.APPLICATION_MODAL) != 0) {
					dialogs.add(shell.getText());
					shell.close();
				}
			}
			display.timerExec(200, closer);
		};
		display.timerExec(200, closer);
	}

	@AfterEach
	void stop() {
		// A delay of -1 cancels the pending closer run, so it does not act on the shells of later
		// tests.
		display.timerExec(-1, closer);
		if (dataDir == null)
			System.clearProperty("app.dataDir");
		else
			System.setProperty("app.dataDir", dataDir);
	}

	/**
	 * Opens a new window and runs the event loop until startup work settles, then counts the tabs
	 * titled "What's New"; the shell is disposed in finally even if opening throws.
	 */
	private long openWindowAndCountNews() {
		AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
		try {
			window.open();
			// Each pass dispatches until the queue is empty; the repeated passes handle steps that
			// earlier ones queued.
			for (int i = 0; i < 10; i++) {
				while (display.readAndDispatch()) {
				}
			}
			return Arrays.stream(window.getTabManager().getAllTabs()).filter(tab -> "What's New".equals(tab.getText())).count();
		} finally {
			window.getShell().dispose();
		}
	}

	@Test
	void theFirstStartOfANewVersionShowsWhatsNewOnce() {
		PropertyStore store = PropertyStore.forName("window");
		store.put("lastVersion", "0.0.1");
		store.save();

		long tabs = openWindowAndCountNews();
		// The page appears once either as a tab or as its error dialog, so the two counts must add
		// up to 1; the dialog titles serve as the failure message.
		assertEquals(1, tabs + dialogs.stream().filter("What's New"::equals).count(), dialogs.toString());

		dialogs.clear();
		assertEquals(0, openWindowAndCountNews());
		assertEquals(List.of(), dialogs);
		// The first start stored the current version, which is why the second start found nothing
		// new.
		assertEquals(AppInfo.getInstance().getVersion(), PropertyStore.forName("window").get("lastVersion"));
	}

	@Test
	void closingWhatsNewLeavesTheWindowRunning() {
		AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
		try {
			window.open();
			// the page's tab is closed by the user, or goes at once where the machine has no browser
			window.showNews();
			Arrays.stream(window.getTabManager().getAllTabs()).filter(tab -> "What's New".equals(tab.getText())).forEach(tab -> tab.dispose());
			assertFalse(window.isShuttingDown());
		} finally {
			window.getShell().dispose();
		}
	}
}
