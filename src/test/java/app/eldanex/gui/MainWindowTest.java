package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.schedule.ui.TaskType;
import t3.utils.aq.tabfolder.ButtonCallbacks;
import t3.utils.aq.tabfolder.FocusControl;
import t3.utils.aq.tabfolder.TabFolderContainer;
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
		while (display.readAndDispatch()) {
		}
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
				return Arrays.stream(items.getItems()).filter(item -> item.getText().replace("&", "").split("\t| {5}\\(")[0].equals(entry)).findFirst().orElseThrow();
			}
		}
		throw new AssertionError("No menu " + menu);
	}

	private static void select(org.eclipse.swt.widgets.Widget widget) {
		Event event = new Event();
		event.widget = widget;
		widget.notifyListeners(SWT.Selection, event);
	}

	/** The tab of the main tab folder with the title (a moved tab is a new tab item). */
	private static ButtonCallbacks tab(String title) {
		return Arrays.stream(window.getTabManager().getAllTabs()).filter(tab -> title.equals(tab.getText())).findFirst().orElseThrow();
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
		assertEquals(List.of("File", "Edit", "View", "Database", "Document", "Help"), menus);
		assertEquals("Welcome", window.getTabManager().getAllTabs()[0].getText());
	}

	@Test
	void connectOpensTheConnectionManager() {
		runClosingDialogs(() -> select(toolItem("Connect")));
		assertEquals(List.of("Connection Manager"), closed);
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

	@Test
	void viewMenuTogglesFullScreenToolbarAndSidebar() {
		Shell shell = window.getShell();
		boolean fullScreen = shell.getFullScreen();
		runClosingDialogs(() -> select(menuItem("View", "Full Screen")));
		assertEquals(!fullScreen, shell.getFullScreen());
		runClosingDialogs(() -> select(menuItem("View", "Full Screen")));
		assertEquals(fullScreen, shell.getFullScreen());

		runClosingDialogs(() -> select(menuItem("View", "Toggle Toolbar")));
		assertFalse(GlobalToolbarHost.toolBar.isVisible());
		runClosingDialogs(() -> select(menuItem("View", "Toggle Toolbar")));
		assertTrue(GlobalToolbarHost.toolBar.isVisible());

		window.showPanel(false);
		assertFalse(window.getSidebar().isVisible());
		runClosingDialogs(() -> select(menuItem("View", "Show Sidebar")));
		assertTrue(window.getSidebar().isVisible());

		int expanded = window.getSidebar().getSize().x;
		window.getSidebar().toggleSidebar();
		runClosingDialogs(() -> {
		});
		assertTrue(window.getSidebar().getSize().x < expanded, window.getSidebar().getSize().x + " < " + expanded);
		window.getSidebar().toggleSidebar();
		assertFalse(window.getSidebar().isSidebarCollapsed());
	}

	/** Whether the machine has a browser for the pages the program shows. */
	private static boolean hasBrowser() {
		try {
			new org.eclipse.swt.browser.Browser(window.getShell(), SWT.NONE).dispose();
			return true;
		} catch (org.eclipse.swt.SWTError e) {
			return false;
		}
	}

	@Test
	void whatsNewOpensOneTab() {
		int before = tabCount();
		runClosingDialogs(() -> select(menuItem("Help", "What's New")));
		runClosingDialogs(() -> select(menuItem("Help", "What's New")));
		long open = Arrays.stream(window.getTabManager().getAllTabs()).filter(tab -> "What's New".equals(tab.getText())).count();
		// without a browser on the machine the page can't show: the error says so and no tab stays
		assertEquals(hasBrowser() ? 1 : 0, open);
		assertEquals(before + open, tabCount());
		if (open == 1) {
			runClosingDialogs(() -> select(menuItem("File", "Close Tab")));
			assertEquals(before, tabCount());
		}
	}

	@Test
	void tabsSplitMoveAndClose() {
		int before = tabCount();
		TabFolderContainer tabs = window.getTabManager();
		FocusControl folder = tabs.getActiveFolder();
		ButtonCallbacks a = tabs.addTab(folder, true);
		a.setText("A");
		a.setControl(new Label(folder, SWT.NONE));
		ButtonCallbacks b = tabs.addTab(folder, true);
		b.setText("B");
		b.setControl(new Label(folder, SWT.NONE));

		tabs.splitTab(b, SWT.VERTICAL);
		FocusControl split = tab("B").getFolder();
		assertNotSame(folder, split);
		tabs.moveTab(a, split, 0);
		assertEquals(List.of("A", "B"), Arrays.stream(split.getTabs()).map(ButtonCallbacks::getText).toList());

		tab("A").dispose();
		tab("B").dispose();
		runClosingDialogs(() -> {
		});
		assertTrue(split.isDisposed(), "the emptied folder goes");
		assertEquals(before, tabCount());
	}

	@Test
	void databaseMenuValidatorSaysWhenNoCollectionIsOpen() {
		runClosingDialogs(() -> select(menuItem("Database", "Validator...")));
		assertEquals(List.of("Edit Validator"), closed);
	}

	@Test
	void nextAndPreviousTabGoRoundTheTabsOfTheFolder() {
		TabFolderContainer tabs = window.getTabManager();
		FocusControl folder = tabs.getActiveFolder();
		ButtonCallbacks a = tabs.addTab(folder, true);
		a.setText("A");
		a.setControl(new Label(folder, SWT.NONE));
		ButtonCallbacks b = tabs.addTab(folder, true);
		b.setText("B");
		b.setControl(new Label(folder, SWT.NONE));
		tabs.selectTab(a);

		runClosingDialogs(() -> select(menuItem("View", "Next Tab")));
		assertEquals("B", folder.getSelection().getText());
		runClosingDialogs(() -> select(menuItem("View", "Previous Tab")));
		assertEquals("A", folder.getSelection().getText());

		a.dispose();
		b.dispose();
		runClosingDialogs(() -> {
		});
	}

	@Test
	void checkForUpdatesAsksTheUpdateServiceAndSaysWhenThereIsNone() throws Exception {
		com.sun.net.httpserver.HttpServer service = stubs.UpdateServiceStub.start(0, null);
		System.setProperty(t3.utils.online.updates.UpdateManager.URL_PROPERTY,
				"http://127.0.0.1:" + service.getAddress().getPort() + "/updates");
		try {
			runClosingDialogs(() -> {
				select(menuItem("Help", "Check for Updates..."));
				long end = System.currentTimeMillis() + 10000;
				while (closed.isEmpty() && System.currentTimeMillis() < end) {
					while (display.readAndDispatch()) {
					}
					sleep();
				}
			});
			assertEquals(List.of("No update available"), closed);
		} finally {
			System.clearProperty(t3.utils.online.updates.UpdateManager.URL_PROPERTY);
			service.stop(0);
		}
	}
}
