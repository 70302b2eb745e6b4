package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.schedule.ui.TaskType;
import t3.utils.state.TabContext;

/**
 * The main window in the free edition: its toolbar, menus and welcome tab, the entries that open
 * a tab or a dialog, and the licence gates that answer with the upgrade prompt.
 */
class MainWindowTest {

	private static Display display;
	private static AppWindow window;
	/** Titles of the dialogs that the closer found and closed. */
	private final List<String> closed = new ArrayList<>();

	@BeforeAll
	static void open() {
		display = Display.getDefault();
		window = new AppWindowFactory().createWindow(new TabContext("display", display));
		window.open();
	}

	@AfterAll
	static void close() {
		window.getShell().dispose();
	}

	/** Runs the action while a timer closes every dialog it opens, keeping their titles. */
	private void runClosingDialogs(Runnable action) {
		Runnable[] closer = new Runnable[1];
		closer[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell != window.getShell() && shell.isVisible()) {
					closed.add(shell.getText());
					shell.close();
				}
			}
			display.timerExec(300, closer[0]);
		};
		display.timerExec(300, closer[0]);
		try {
			action.run();
			for (int i = 0; i < 20; i++) {
				while (display.readAndDispatch()) {
				}
				sleep();
			}
		} finally {
			display.timerExec(-1, closer[0]);
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static ToolItem toolItem(String name) {
		return Arrays.stream(GlobalToolbarHost.toolBar.getItems()).filter(item -> name.equals(item.getText())).findFirst().orElseThrow();
	}

	private static MenuItem menuItem(String menu, String entry) {
		for (MenuItem cascade : window.getShell().getMenuBar().getItems()) {
			if (cascade.getText().replace("&", "").equals(menu)) {
				Menu items = cascade.getMenu();
				return Arrays.stream(items.getItems()).filter(item -> item.getText().replace("&", "").equals(entry)).findFirst().orElseThrow();
			}
		}
		throw new AssertionError("No menu " + menu);
	}

	private static void select(org.eclipse.swt.widgets.Widget widget) {
		Event event = new Event();
		event.widget = widget;
		widget.notifyListeners(SWT.Selection, event);
	}

	private static int tabCount() {
		return window.getTabManager().getAllTabs().length;
	}

	@Test
	void startsWithToolbarMenusAndWelcomeTab() {
		assertNotNull(toolItem("Connect"));
		List<String> menus = new ArrayList<>();
		for (MenuItem cascade : window.getShell().getMenuBar().getItems())
			menus.add(cascade.getText().replace("&", ""));
		assertEquals(List.of("File", "Edit", "View", "Help"), menus);
		assertEquals("Welcome", window.getTabManager().getAllTabs()[0].getText());
	}

	@Test
	void aboutOpensTheAboutBox() {
		runClosingDialogs(() -> select(menuItem("Help", "About")));
		assertTrue(closed.stream().anyMatch(title -> title.startsWith("About ")), closed.toString());
	}

	@Test
	void lockedFeaturesAnswerWithTheUpgradePromptAndOpenNoTab() {
		int before = tabCount();
		runClosingDialogs(() -> select(toolItem("Collection")));
		runClosingDialogs(() -> window.openTask(TaskType.RESCHEMA));
		assertEquals(List.of("Upgrade to unlock", "Upgrade to unlock"), closed);
		assertEquals(before, tabCount());
	}

	@Test
	void exportOpensItsTaskTabAndCloseTabClosesIt() {
		int before = tabCount();
		runClosingDialogs(() -> select(toolItem("Export")));
		assertEquals(before + 1, tabCount());
		runClosingDialogs(() -> select(menuItem("File", "Close Tab")));
		assertEquals(before, tabCount());
	}
}
