/*
 * Drives the free edition's main window through SWT. One window is built on the default display
 * before all tests, and its shell is disposed after them; every test shares that window, so tests
 * that add tabs, banners, settings or connections remove them before they end. Widgets are pressed
 * by sending Selection events straight to their listeners. The event loop then runs while a
 * repeating timer closes, answers or records every other visible shell. JUnit makes a new instance
 * for each test by default, so the closed list starts empty in each one. Paid paths run inside
 * PaidEditions.run, and PromptCloser.closeWhile gathers the titles of the prompts that a close
 * check raises.
 */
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
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.state.TabContext;

/**
 * The main window in the free edition: its toolbar, menus and welcome tab, the entries that open
 * a tab or a dialog, and the licence gates that answer with the upgrade prompt.
 */
class MainWindowTest {

	/**
	 * Static because the BeforeAll and AfterAll methods that set it up and tear it down are
	 * static.
	 */
	private static Display display;
	private static AppWindow window;
	/** Titles of the dialogs that the closer found and closed. */
	private final List<String> closed = new ArrayList<>();

	/**
	 * Runs once for the class, so each test sees whatever tabs and panels the earlier tests left
	 * behind.
	 */
	@BeforeAll
	static void open() {
		display = Display.getDefault();
		window = new AppWindowFactory().createWindow(new TabContext("display", display));
		window.open();
	}

	@AfterAll
	static void close() {
		// Drains the events that are still queued so that they run while the main shell exists,
		// and only then disposes it.
		while (display.readAndDispatch()) {
		}
		window.getShell().dispose();
	}

	/** Runs the action while a timer closes every dialog it opens, keeping their titles. */
	private void runClosingDialogs(Runnable action) {
		// A one-element array lets the lambda name itself, so it can re-arm its own timer.
		Runnable[] closer = new Runnable[1];
		closer[0] = () -> {
			for (Shell shell : display.getShells()) {
				// Skips the main shell, disposed shells and shells not yet visible; a dialog that
				// is still opening is caught on a later tick.
				if (shell != window.getShell() && !shell.isDisposed() && shell.isVisible()) {
					closed.add(shell.getText());
					shell.close();
				}
			}
			// SWT's timerExec fires only once, so the closer schedules itself again every 300 ms
			// until it is cancelled.
			display.timerExec(300, closer[0]);
		};
		// Armed before the action, because a modal dialog blocks action.run() in its own event
		// loop, and the timer fires inside that nested loop.
		display.timerExec(300, closer[0]);
		try {
			action.run();
			// Runs 20 rounds of dispatching, each followed by a 20 ms sleep, so at least 400 ms
			// pass. That is more than one 300 ms period, so a dialog that the action opened
			// asynchronously is still closed.
			for (int i = 0; i < 20; i++) {
				while (display.readAndDispatch()) {
				}
				sleep();
			}
		} finally {
			// A negative delay cancels the pending timer; doing this in finally keeps a failing
			// action from leaving a closer that would close a later test's dialogs.
			display.timerExec(-1, closer[0]);
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that Thread.sleep cleared, instead of swallowing it.
			Thread.currentThread().interrupt();
		}
	}

	private static ToolItem toolItem(String name) {
		// Matches on the item's text; a missing item ends the test with NoSuchElementException.
		return Arrays.stream(GlobalToolbarHost.toolBar.getItems()).filter(item -> name.equals(item.getText())).findFirst().orElseThrow();
	}

	private static MenuItem menuItem(String menu, String entry) {
		for (MenuItem cascade : window.getShell().getMenuBar().getItems()) {
			// Removes the & mnemonic markers, so "&File" matches "File".
			if (cascade.getText().replace("&", "").equals(menu)) {
				Menu items = cascade.getMenu();
				// Keeps only the text before a tab or before five spaces and "(", so an entry with
				// an accelerator after a tab is compared by its name alone.
				return Arrays.stream(items.getItems()).filter(item -> item.getText().replace("&", "").split("\t| {5}\\(")[0].equals(entry)).findFirst().orElseThrow();
			}
		}
		// Raised only when no top-level menu matches; a missing entry inside a matching menu
		// raises NoSuchElementException instead.
		throw new AssertionError("No menu " + menu);
	}

	private static void select(org.eclipse.swt.widgets.Widget widget) {
		Event event = new Event();
		event.widget = widget;
		// Sends the event synchronously to the widget's listeners without touching its state, so
		// check boxes and combos must be set before this is called.
		widget.notifyListeners(SWT.Selection, event);
	}

	/** The tab of the main tab folder with the title (a moved tab is a new tab item). */
	private static ContainerTabItem tab(String title) {
		// Searches every folder of the tab manager and takes the first tab whose text equals the
		// title.
		return Arrays.stream(window.getTabManager().getAllTabs()).filter(tab -> title.equals(tab.getText())).findFirst().orElseThrow();
	}

	private static int tabCount() {
		return window.getTabManager().getAllTabs().length;
	}

	@Test
	void startsWithToolbarMenusAndWelcomeTab() {
		assertNotNull(toolItem("Connect"));
		// the feedback entry opens the vendor's contact page in the system browser
		assertNotNull(toolItem("Feedback"));
		List<String> menus = new ArrayList<>();
		for (MenuItem cascade : window.getShell().getMenuBar().getItems())
			menus.add(cascade.getText().replace("&", ""));
		assertEquals(List.of("File", "Edit", "View", "Database", "Document", "Help"), menus);
		// The welcome tab must be the first of all tabs.
		assertEquals("Welcome", window.getTabManager().getAllTabs()[0].getText());
	}

	@Test
	void connectOpensTheConnectionManager() {
		runClosingDialogs(() -> select(toolItem("Connect")));
		// Exactly one window must open, and it must be the connection manager.
		assertEquals(List.of("Connection Manager"), closed);
	}

	@Test
	void aboutOpensTheAboutBox() {
		runClosingDialogs(() -> select(menuItem("Help", "About")));
		// Only the title's prefix is fixed; on failure, all the recorded titles are shown.
		assertTrue(closed.stream().anyMatch(title -> title.startsWith("About ")), closed.toString());
	}

	@Test
	void lockedFeaturesAnswerWithTheUpgradePromptAndOpenNoTab() {
		// Runs outside PaidEditions.run, so both the tool item and the task call reach the licence
		// gate.
		int before = tabCount();
		runClosingDialogs(() -> select(toolItem("Collection")));
		runClosingDialogs(() -> window.openTask(TaskType.RESCHEMA));
		// One prompt for each gated entry, and no tab added by either one.
		assertEquals(List.of("Upgrade to unlock", "Upgrade to unlock"), closed);
		assertEquals(before, tabCount());
	}

	@Test
	void exportOpensItsTaskTabAndCloseTabClosesIt() {
		int before = tabCount();
		runClosingDialogs(() -> select(toolItem("Export")));
		// Export must add exactly one tab.
		assertEquals(before + 1, tabCount());
		// Close Tab must remove exactly one tab, bringing the count back to the value taken at the
		// start.
		runClosingDialogs(() -> select(menuItem("File", "Close Tab")));
		assertEquals(before, tabCount());
	}

	/** The first check box under the composite. */
	private static org.eclipse.swt.widgets.Button checkBox(org.eclipse.swt.widgets.Composite parent) {
		// Depth-first: a child is checked, then its whole subtree, before its next sibling;
		// returns null when there is no check box anywhere below.
		for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
			if (child instanceof org.eclipse.swt.widgets.Button && (child.getStyle() & SWT.CHECK) != 0)
				return (org.eclipse.swt.widgets.Button) child;
			if (child instanceof org.eclipse.swt.widgets.Composite && checkBox((org.eclipse.swt.widgets.Composite) child) != null)
				return checkBox((org.eclipse.swt.widgets.Composite) child);
		}
		return null;
	}

	/**
	 * An import tab that shows its unsaved changes ("CSV Import*") asks once with its own prompt as
	 * it closes, alone or at Exit (the window's check leaves it to ask); an unchanged one closes unasked.
	 */
	@Test
	void closingAnEditedImportTabAsksOnce() {
		// All four import types are opened as in a paid edition, where they are not gated.
		app.utils.PaidEditions.run(() -> {
			for (TaskType type : List.of(TaskType.CSV_IMPORT, TaskType.JSON_IMPORT, TaskType.SQL_IMPORT, TaskType.COLLECTION_IMPORT)) {
				// Opening runs under the closer because a task may show a window as it opens.
				runClosingDialogs(() -> window.openTask(type));
				// The task's new tab is taken to be the active one.
				ContainerTabItem unchanged = window.getTabManager().getActiveTabItem();
				// A tab with no changes can close, and it raises no prompt at all.
				assertEquals(List.of(), PromptCloser.closeWhile(display, () -> assertTrue(app.utils.TabCloser.canClose(unchanged))));
				runClosingDialogs(() -> window.openTask(type));
				ContainerTabItem tab = window.getTabManager().getActiveTabItem();
				org.eclipse.swt.widgets.Button option = checkBox((org.eclipse.swt.widgets.Composite) tab.getControl());
				if (option == null) // the collection import shows no option before its source is chosen
					runClosingDialogs(() -> ((t3.tasks.ui.JobFormOwner) tab.getControl()).onModified());
				else {
					// Flips the box itself, because select only notifies the listeners.
					option.setSelection(!option.getSelection());
					runClosingDialogs(() -> select(option));
				}
				// The tab title gains a star after the task's description.
				assertEquals(type.getDescription() + "*", tab.getText());
				// The window-wide check still reports clean while this tab is marked changed. This
				// is what keeps Exit from asking twice.
				assertTrue(TabFolderContainer.allClean(), tab.getText());
				// The tab asks with a prompt titled "Close tab", and closing that prompt
				// unanswered makes canClose return false.
				assertEquals(List.of("Close tab"), PromptCloser.closeWhile(display, () -> assertFalse(app.utils.TabCloser.canClose(tab))));
				// Disposing the tab directly removes it without going through the close check.
				runClosingDialogs(() -> tab.dispose());
			}
		});
	}

	/** The controls of the type under the control, in the order of the widget tree. */
	private static <T> List<T> controls(org.eclipse.swt.widgets.Control control, Class<T> type) {
		// Pre-order walk that includes the starting control itself, so a shell of the wanted type
		// would come first.
		List<T> found = new ArrayList<>();
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof org.eclipse.swt.widgets.Composite)
			for (org.eclipse.swt.widgets.Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren())
				found.addAll(controls(child, type));
		return found;
	}

	/** Runs the action while a timer presses Yes in every dialog it opens. */
	private void runAnsweringYes(Runnable action) {
		// A second timer beside the closer that runAnsweringYes starts: on each tick it selects
		// every "Yes" button (ignoring &) in the other visible shells, and then it re-arms itself.
		Runnable[] answer = new Runnable[1];
		answer[0] = () -> {
			for (Shell shell : display.getShells())
				if (shell != window.getShell() && !shell.isDisposed() && shell.isVisible())
					controls(shell, org.eclipse.swt.widgets.Button.class).stream().filter(button -> "Yes".equals(button.getText().replace("&", "")))
							.forEach(MainWindowTest::select);
			display.timerExec(300, answer[0]);
		};
		display.timerExec(300, answer[0]);
		try {
			runClosingDialogs(action);
		} finally {
			// Cancelled in finally, like the closer, so no later dialog gets a Yes press.
			display.timerExec(-1, answer[0]);
		}
	}

	/**
	 * Exit (and closing the window) asks once while a Reschema tab or a saved MongoDB -> SQL migration
	 * shows its unsaved changes ("Reschema*", "Orders*"): each tab with its own prompt as it closes,
	 * alone or at Exit (the window's check leaves them to ask).
	 */
	@Test
	void exitAsksOnceForTheUnsavedChangesOfAReschemaAndAMigrationTab() {
		app.utils.PaidEditions.run(() -> {
			// opened as the tree's Reschema entry opens it, then its unit removed
			runClosingDialogs(() -> window.openTask(TaskType.RESCHEMA));
			ContainerTabItem reschema = window.getTabManager().getActiveTabItem();
			// Adds one unit built from new scan settings and a collection source with a random id,
			// database "shop" and collection "orders".
			runClosingDialogs(() -> ((t3.eldanex.gui.reschema.ReschemaTab) reschema.getControl()).addUnit(new t3.eldanex.gui.reschema.ScanSettings(),
					new t3.eldanex.gui.reschema.CollectionSource(java.util.UUID.randomUUID(), "shop", "orders")));
			// Adding the unit leaves both the window and the tab title clean; on failure the title
			// is shown.
			assertTrue(TabFolderContainer.allClean(), reschema.getText());
			// Looks through every toolbar inside the tab for the item whose text is "Remove unit".
			ToolItem remove = controls(reschema.getControl(), org.eclipse.swt.widgets.ToolBar.class).stream().flatMap(bar -> Arrays.stream(bar.getItems()))
					.filter(item -> "Remove unit".equals(item.getText())).findFirst().orElseThrow();
			// The removal asks for confirmation, and the timer answers Yes.
			runAnsweringYes(() -> select(remove));
			assertEquals("Reschema*", reschema.getText());
			assertTrue(TabFolderContainer.allClean());
			// This tab's prompt is titled "Unsaved changes", unlike the "Close tab" prompt of the
			// import and migration tabs.
			assertEquals(List.of("Unsaved changes"), PromptCloser.closeWhile(display, () -> assertFalse(app.utils.TabCloser.canClose(reschema))));
			runClosingDialogs(() -> reschema.dispose());

			// A migration task named "Orders" with a new job is opened through the shared
			// OpenTabsManager.
			runClosingDialogs(() -> OpenTabsManager.getInstance().openMigrationToSql(window.getTabManager(),
					app.task.MigrationToSqlTask.create("Orders", new app.utils.sqlexport.MigrationJob())));
			// Found by its title instead of as the active tab.
			ContainerTabItem migration = tab("Orders");
			assertTrue(TabFolderContainer.allClean(), migration.getText());
			// Picks the combo that lists PostgreSQL among its items.
			org.eclipse.swt.widgets.Combo type = controls(migration.getControl(), org.eclipse.swt.widgets.Combo.class).stream()
					.filter(combo -> combo.indexOf("PostgreSQL") >= 0).findFirst().orElseThrow();
			// The index is set first, because the event sent by select does not change the combo.
			type.select(type.indexOf("PostgreSQL"));
			runClosingDialogs(() -> select(type));
			// the title follows the changes every half second
			runClosingDialogs(() -> {
			});
			// Since the selection, two rounds of at least 400 ms of pumping have passed, which is
			// more than the half-second refresh, so the star has had time to appear.
			assertEquals("Orders*", migration.getText());
			assertTrue(TabFolderContainer.allClean());
			assertEquals(List.of("Close tab"), PromptCloser.closeWhile(display, () -> assertFalse(app.utils.TabCloser.canClose(migration))));
			runClosingDialogs(() -> migration.dispose());
		});
	}

	/** Exit cancelled in the prompt of an edited tab that asks for itself leaves the window open as it was. */
	@Test
	void exitCancelledInTheTabsOwnPromptLeavesTheWindowOpen() {
		// Only the opening runs as paid; the edit and the Exit run in the free edition.
		app.utils.PaidEditions.run(() -> runClosingDialogs(() -> window.openTask(TaskType.CSV_IMPORT)));
		ContainerTabItem tab = window.getTabManager().getActiveTabItem();
		org.eclipse.swt.widgets.Button option = checkBox((org.eclipse.swt.widgets.Composite) tab.getControl());
		option.setSelection(!option.getSelection());
		runClosingDialogs(() -> select(option));
		// Taken before Exit so that the flag can be compared afterwards.
		boolean shuttingDown = window.isShuttingDown();
		// in the free edition, which saves no session
		assertEquals(List.of("Close tab"), PromptCloser.closeWhile(display, () -> select(menuItem("File", "Exit"))));
		// The window stays open, and the shutting-down flag goes back to its earlier value.
		assertTrue(window.isOpen());
		assertEquals(shuttingDown, window.isShuttingDown());
		runClosingDialogs(() -> tab.dispose());
	}

	/** Close Tab disposes the tab's content too, so the open tasks forget it and the task opens again. */
	@Test
	void aTaskWhoseTabWasClosedOpensAgain() {
		// Built once, so that both open calls below use the same task object.
		app.task.DataMaskingTask task = new app.task.DataMaskingTask("Masking",
				new eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob());
		int before = tabCount();
		app.utils.PaidEditions.run(() -> {
			runClosingDialogs(() -> task.open(window.getTabManager()));
			runClosingDialogs(() -> select(menuItem("File", "Close Tab")));
			// The count of before + 1 shows that the second open made a fresh tab for the task
			// whose tab was closed.
			runClosingDialogs(() -> task.open(window.getTabManager()));
			assertEquals(before + 1, tabCount());
			runClosingDialogs(() -> select(menuItem("File", "Close Tab")));
		});
		// Checked after the paid scope ends: both Close Tab calls removed their tab.
		assertEquals(before, tabCount());
	}

	@Test
	void viewMenuTogglesFullScreenToolbarAndSidebar() {
		Shell shell = window.getShell();
		// Kept so that the two toggles can be checked against it and the shell ends as it started.
		boolean fullScreen = shell.getFullScreen();
		runClosingDialogs(() -> select(menuItem("View", "Full Screen")));
		assertEquals(!fullScreen, shell.getFullScreen());
		runClosingDialogs(() -> select(menuItem("View", "Full Screen")));
		assertEquals(fullScreen, shell.getFullScreen());

		runClosingDialogs(() -> select(menuItem("View", "Toggle Toolbar")));
		// The first toggle hides the shared toolbar, and the second one shows it again.
		assertFalse(GlobalToolbarHost.toolBar.isVisible());
		runClosingDialogs(() -> select(menuItem("View", "Toggle Toolbar")));
		assertTrue(GlobalToolbarHost.toolBar.isVisible());

		// Hides the sidebar directly, so that "Show Sidebar" has something to show.
		window.showPanel(false);
		assertFalse(window.getSidebar().isVisible());
		runClosingDialogs(() -> select(menuItem("View", "Show Sidebar")));
		assertTrue(window.getSidebar().isVisible());

		// Width while expanded; collapsing must make it narrower.
		int expanded = window.getSidebar().getSize().x;
		window.getSidebar().toggleSidebar();
		// Pumping lets the collapsed layout apply before the width is read.
		runClosingDialogs(() -> {
		});
		assertTrue(window.getSidebar().getSize().x < expanded, window.getSidebar().getSize().x + " < " + expanded);
		window.getSidebar().toggleSidebar();
		// A second toggle expands the sidebar again.
		assertFalse(window.getSidebar().isSidebarCollapsed());
	}

	/** Whether the machine has a browser for the pages the program shows. */
	private static boolean hasBrowser() {
		try {
			// Creating a Browser throws SWTError when no browser engine is available; the probe
			// widget is disposed right away.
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
		// Selected twice, but at most one tab with this title may exist.
		runClosingDialogs(() -> select(menuItem("Help", "What's New")));
		long open = Arrays.stream(window.getTabManager().getAllTabs()).filter(tab -> "What's New".equals(tab.getText())).count();
		// without a browser on the machine the page can't show: the error says so and no tab stays
		assertEquals(hasBrowser() ? 1 : 0, open);
		// Whatever stayed open is the only change in the total count.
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
		ContainerTabFolder folder = tabs.getActiveFolder();
		ContainerTabItem a = tabs.addTab(folder, true);
		a.setText("A");
		a.setControl(new Label(folder, SWT.NONE));
		ContainerTabItem b = tabs.addTab(folder, true);
		b.setText("B");
		b.setControl(new Label(folder, SWT.NONE));

		// Puts B into a new folder split off vertically from the original.
		tabs.splitTab(b, SWT.VERTICAL);
		// Looked up again by title, because a moved tab is a new item and b no longer refers to
		// it.
		ContainerTabFolder split = tab("B").getFolder();
		assertNotSame(folder, split);
		// Puts A at index 0 of the split folder, ahead of B.
		tabs.moveTab(a, split, 0);
		assertEquals(List.of("A", "B"), Arrays.stream(split.getTabs()).map(ContainerTabItem::getText).toList());

		// Disposed through fresh lookups for the same reason: a and b refer to the items from
		// before the moves.
		tab("A").dispose();
		tab("B").dispose();
		runClosingDialogs(() -> {
		});
		// Once its last tab is disposed and events run, the split folder must be disposed too.
		assertTrue(split.isDisposed(), "the emptied folder goes");
		assertEquals(before, tabCount());
	}

	/** The pop-up menus made on the main window's shell, newest last. */
	private static Menu[] shellMenus() {
		try {
			// Reads SWT's private menus field of Decorations, which holds the menus created on the
			// shell; reflection failures end the test as an AssertionError.
			java.lang.reflect.Field menus = org.eclipse.swt.widgets.Decorations.class.getDeclaredField("menus");
			menus.setAccessible(true);
			Menu[] all = (Menu[]) menus.get(window.getShell());
			// Leaves out null slots and disposed menus, so the count reflects only live menus.
			return all == null ? new Menu[0] : Arrays.stream(all).filter(menu -> menu != null && !menu.isDisposed()).toArray(Menu[]::new);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	void tabContextMenuRenamesTheTab() {
		TabFolderContainer tabs = window.getTabManager();
		ContainerTabFolder folder = tabs.getActiveFolder();
		ContainerTabItem a = tabs.addTab(folder, true);
		a.setText("A");
		a.setControl(new Label(folder, SWT.NONE));
		tabs.selectTab(a);
		// Pumping lets the selection and layout settle, so the tab bounds are current.
		runClosingDialogs(() -> {
		});

		// a right click on the tab opens its menu (the listener the tab manager registers)
		int menusBefore = shellMenus().length;
		org.eclipse.swt.graphics.Rectangle bounds = a.getBounds();
		// The centre of the tab, converted to display coordinates, which is what SWT's MenuDetect
		// event carries.
		org.eclipse.swt.graphics.Point at = folder.toDisplay(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
		Event detect = new Event();
		detect.x = at.x;
		detect.y = at.y;
		// Sent directly to the folder, so the tab manager's listener builds the menu for the tab
		// under that point.
		folder.notifyListeners(SWT.MenuDetect, detect);
		Menu[] menus = shellMenus();
		// Exactly one new live menu must appear, and it is the last one in the array.
		assertEquals(menusBefore + 1, menus.length);
		Menu menu = menus[menus.length - 1];
		MenuItem rename = Arrays.stream(menu.getItems()).filter(item -> "Re&name Tab...".equals(item.getText())).findFirst().orElseThrow();

		// the name dialog is answered with a new name
		Runnable[] answer = new Runnable[1];
		// Looks for the shell titled "Rename Tab", types the new name into its first Text and
		// presses OK. It stops re-arming once it has answered; until then it checks again every
		// 200 ms.
		answer[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell != window.getShell() && shell.isVisible() && "Rename Tab".equals(shell.getText())) {
					org.eclipse.swt.widgets.Text text = (org.eclipse.swt.widgets.Text) find(shell, org.eclipse.swt.widgets.Text.class, null);
					text.setText("Orders");
					select(find(shell, org.eclipse.swt.widgets.Button.class, "OK"));
					return;
				}
			}
			display.timerExec(200, answer[0]);
		};
		display.timerExec(200, answer[0]);
		// The rename dialog blocks here in its own loop until the timer presses OK.
		select(rename);
		display.timerExec(-1, answer[0]);
		// Hidden and disposed so that later shellMenus counts do not include this menu.
		menu.setVisible(false);
		menu.dispose();

		assertEquals("Orders", a.getText());
		a.dispose();
		runClosingDialogs(() -> {
		});
	}

	/** Opens the tab's context menu, as a right click on it does, and gives the menu. */
	private static Menu tabMenu(ContainerTabFolder folder, ContainerTabItem tab) {
		// Aims at the tab's centre in display coordinates, the same way the rename test does.
		org.eclipse.swt.graphics.Rectangle bounds = tab.getBounds();
		org.eclipse.swt.graphics.Point at = folder.toDisplay(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
		Event detect = new Event();
		detect.x = at.x;
		detect.y = at.y;
		folder.notifyListeners(SWT.MenuDetect, detect);
		// Other menus also live on the shell, so only menus whose first item is "&Close Tab"
		// count, and reduce keeps the last of them.
		return Arrays.stream(shellMenus()).filter(menu -> menu.getItemCount() > 0 && "&Close Tab".equals(menu.getItem(0).getText()))
				.reduce((first, last) -> last).orElseThrow();
	}

	@Test
	void duplicateTabCopiesACollectionTabWithItsQuery() {
		// The stub server is started with 0, and the port it actually uses is read back for the
		// connection.
		de.bwaldvogel.mongo.MongoServer server = stubs.MongoLauncher.start(0);
		app.utils.connman.Connection2 config = new app.utils.connman.Connection2();
		config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
		// Registered so that it can be loaded by its id below; it is removed again in finally.
		app.utils.connman.ConnectionManager.getInstance().getConnections().put(config);
		// The licence is granted for the whole test and revoked in finally, even when an assertion
		// fails.
		app.utils.LicensedEdition.grant();
		try {
			DocumentTab tab = window.openDocument(app.utils.connman.ConnectionManager.getInstance().loadConnection(config.getId(), false),
					"shop", "orders", "test");
			// The query text passed here is what the copy must carry later as its query base.
			tab.runFind("{qty: 10}", "{}", "{}", 0, 0, false, null);
			// Pumping lets the find run and the tab settle before its menu is used.
			runClosingDialogs(() -> {
			});
			ContainerTabFolder folder = tab.getTabButton().getFolder();
			int before = folder.getTabs().length;

			Menu menu = tabMenu(folder, tab.getTabButton());
			runClosingDialogs(() -> select(Arrays.stream(menu.getItems()).filter(item -> "&Duplicate Tab".equals(item.getText())).findFirst().orElseThrow()));
			menu.setVisible(false);
			menu.dispose();

			assertEquals(before + 1, folder.getTabs().length);
			// The duplicate becomes the selected tab of the same folder.
			DocumentTab copy = (DocumentTab) folder.getSelection().getControl();
			assertNotSame(tab, copy);
			// The copy keeps the database, the collection and the query of the original.
			assertEquals(List.of("shop", "orders", "{qty: 10}"), List.of(copy.getDatabaseName(), copy.getCollectionName(), copy.getQueryBase()));
			copy.getTabButton().dispose();
			tab.getTabButton().dispose();
			runClosingDialogs(() -> {
			});
		} finally {
			// Undoes the licence, the connection and the server, in the reverse order they were
			// set up.
			app.utils.LicensedEdition.revoke();
			app.utils.connman.ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
			server.shutdown();
		}
	}

	/** The first control of the type (with the text, where given) under the composite. */
	private static org.eclipse.swt.widgets.Control find(org.eclipse.swt.widgets.Composite parent, Class<?> type, String text) {
		for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
			// A text may be given only for Button types, because the text comparison casts the
			// child to Button.
			if (type.isInstance(child) && (text == null || text.equals(((org.eclipse.swt.widgets.Button) child).getText())))
				return child;
			if (child instanceof org.eclipse.swt.widgets.Composite) {
				org.eclipse.swt.widgets.Control found = find((org.eclipse.swt.widgets.Composite) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	void downloadNowFetchesTheInstallerAndOffersToUpdate() throws Exception {
		// Started with a non-null value made unique by nanoTime; the no-update test below starts
		// the stub with null.
		com.sun.net.httpserver.HttpServer service = stubs.UpdateServiceStub.start(0, "test-" + System.nanoTime());
		// Points the update manager at the local stub, for this test only.
		System.setProperty(t3.utils.online.updates.UpdateManager.URL_PROPERTY,
				"http://127.0.0.1:" + service.getAddress().getPort() + "/updates");
		// Shells that already exist are marked as handled, so only new windows are answered, and
		// each one only once.
		List<Shell> handled = new ArrayList<>(List.of(display.getShells()));
		Runnable[] answer = new Runnable[1];
		answer[0] = () -> {
			// Re-armed first, so that a failure while handling one window does not stop the timer.
			display.timerExec(200, answer[0]);
			for (Shell shell : display.getShells()) {
				if (!handled.contains(shell) && shell.isVisible()) {
					handled.add(shell);
					closed.add(shell.getText());
					// download the offered version, then put its installation off
					org.eclipse.swt.widgets.Control button = find(shell, org.eclipse.swt.widgets.Button.class, "Download now");
					if (button == null)
						button = find(shell, org.eclipse.swt.widgets.Button.class, "Remind me later");
					if (button != null)
						select(button);
					else
						shell.close();
				}
			}
		};
		display.timerExec(200, answer[0]);
		try {
			select(menuItem("Help", "Check for Updates..."));
			// Waits at most 60 seconds for three windows to be handled.
			long end = System.currentTimeMillis() + 60000;
			while (closed.size() < 3 && System.currentTimeMillis() < end) {
				// When nothing is queued, it sleeps 20 ms instead of spinning.
				if (!display.readAndDispatch())
					sleep();
			}
			// the reminder tells how many more times the update may be put off
			assertEquals(List.of("Update Available", "Update Ready", "Remind me later"), closed);
			// Putting the update off leaves this message registered in the settings registry.
			assertTrue(window.getSettingsRegistry().contains(t3.eldanex.gui.banner.MessageId.UPDATE_BACKGROUND_DOWNLOAD));
		} finally {
			display.timerExec(-1, answer[0]);
			// Removed, along with the URL property and the stub, whatever the outcome.
			window.getSettingsRegistry().remove(t3.eldanex.gui.banner.MessageId.UPDATE_BACKGROUND_DOWNLOAD);
			System.clearProperty(t3.utils.online.updates.UpdateManager.URL_PROPERTY);
			service.stop(0);
		}
	}

	/** The tool item of the sidebar with the tooltip. */
	private static ToolItem sidebarItem(org.eclipse.swt.widgets.Composite parent, String tip) {
		for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
			// A toolbar is searched only through its items, while other composites are searched
			// recursively; the match is on the tooltip.
			if (child instanceof org.eclipse.swt.widgets.ToolBar) {
				for (ToolItem item : ((org.eclipse.swt.widgets.ToolBar) child).getItems())
					if (tip.equals(item.getToolTipText()))
						return item;
			} else if (child instanceof org.eclipse.swt.widgets.Composite) {
				ToolItem found = sidebarItem((org.eclipse.swt.widgets.Composite) child, tip);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The sidebar tab (a section holding a turned label) with the text. */
	private static org.eclipse.swt.widgets.Control sidebarTab(org.eclipse.swt.widgets.Composite parent, String text) {
		for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
			// Returns the parent composite of the matching turned label, not the label itself.
			if (child instanceof app.utils.gui.RotatedLabel && text.equals(((app.utils.gui.RotatedLabel) child).getText()))
				return parent;
			if (child instanceof org.eclipse.swt.widgets.Composite) {
				org.eclipse.swt.widgets.Control found = sidebarTab((org.eclipse.swt.widgets.Composite) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	void myResourcesTabFollowsALicenceChange() {
		org.eclipse.swt.widgets.Control tab = sidebarTab(window.getSidebar(), "My resources");
		// Hidden in the free edition.
		assertFalse(tab.getVisible());
		app.utils.PaidEditions.run(() -> {
			// The tab changes only when refreshLicenseState is called under each edition.
			window.refreshLicenseState();
			assertTrue(tab.getVisible());
		});
		window.refreshLicenseState();
		assertFalse(tab.getVisible());
	}

	/** Selects the operation's row of the sidebar's operations view. */
	private static void selectOperation(t3.utils.operations.Operation<?> operation) {
		// Uses the first Table under the operations view.
		org.eclipse.swt.widgets.Table table = (org.eclipse.swt.widgets.Table) find(window.getOperationsView(), org.eclipse.swt.widgets.Table.class, null);
		for (int i = 0; i < table.getItemCount(); i++)
			if (table.getItem(i).getData() == operation)
				table.setSelection(i);
		// Sent by hand because setSelection fires no Selection event; it is sent even when no row
		// matched.
		table.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void operationsPaneCancelsShowsTheLogClearsAndPopsOut() {
		t3.utils.operations.Operation<?> export = window.getTaskService().newOperation().setTitle("Export orders");
		t3.utils.operations.Operation<?> copy = window.getTaskService().newOperation().setTitle("Copy orders");
		// Fails the second operation, so that it has a status log to show.
		copy.fail("Copy failed", new IllegalStateException("connection lost"));
		// Pumping lets the view show both new operations.
		runClosingDialogs(() -> {
		});
		assertTrue(window.getOperationsView().contains(export));

		runClosingDialogs(() -> selectOperation(export));
		// The cancel item is enabled once the running export is selected.
		assertTrue(sidebarItem(window.getSidebar(), "Cancel operation").getEnabled());
		runClosingDialogs(() -> select(sidebarItem(window.getSidebar(), "Cancel operation")));
		assertTrue(export.isCancelled());

		selectOperation(copy);
		runClosingDialogs(() -> select(sidebarItem(window.getSidebar(), "Show status log")));
		// The status log opens a window titled after the failed operation.
		assertEquals(List.of("Copy orders"), closed);

		// Cancelled and failed operations both count as finished, so both leave the view.
		runClosingDialogs(() -> select(sidebarItem(window.getSidebar(), "Remove all finished operations")));
		assertFalse(window.getOperationsView().contains(export));
		assertFalse(window.getOperationsView().contains(copy));

		int before = tabCount();
		// Popping out adds a tab titled "Operations", which is disposed below.
		runClosingDialogs(() -> select(sidebarItem(window.getSidebar(), "Pop out into full tab")));
		assertEquals(before + 1, tabCount());
		tab("Operations").dispose();
		runClosingDialogs(() -> {
		});
	}

	@Test
	void bannerLinkOpensTheLicencePreferences() {
		t3.eldanex.gui.banner.MessageId id = t3.eldanex.gui.banner.MessageId.USAGE_TOKEN_NEEDS_REFRESH_SOON;
		String href = "app-action://openLicenseManager";
		// Shows a banner whose text holds a link to the app-action address, under the given
		// message id.
		window.getSettingsRegistry().show(new t3.eldanex.gui.banner.AppWindow(id,
				"Your licence could not be verified. <a href=\"" + href + "\">Manage My License</a>").build());
		runClosingDialogs(() -> {
		});
		// The banner's link is taken to be the first Link in the main shell.
		org.eclipse.swt.widgets.Link link = (org.eclipse.swt.widgets.Link) find(window.getShell(), org.eclipse.swt.widgets.Link.class, null);
		assertTrue(link.getText().contains("Manage My License"), link.getText());

		Event click = new Event();
		// SWT puts the link's href in the text of a Link selection event, so this stands in for a
		// click on it.
		click.text = href;
		runClosingDialogs(() -> link.notifyListeners(SWT.Selection, click));
		// Removed before the asserts, so a failure does not leave the banner on screen.
		window.getSettingsRegistry().remove(id);
		assertEquals(1, closed.size(), closed.toString());
		// The click must open exactly one window, whose title contains "Preferences".
		assertTrue(closed.get(0).contains("Preferences"), closed.toString());
	}

	@Test
	void databaseMenuValidatorSaysWhenNoCollectionIsOpen() {
		runClosingDialogs(() -> select(menuItem("Database", "Validator...")));
		// With no collection tab active, the entry opens only this one window.
		assertEquals(List.of("Edit Validator"), closed);
	}

	@Test
	void nextAndPreviousTabGoRoundTheTabsOfTheFolder() {
		TabFolderContainer tabs = window.getTabManager();
		ContainerTabFolder folder = tabs.getActiveFolder();
		ContainerTabItem a = tabs.addTab(folder, true);
		a.setText("A");
		a.setControl(new Label(folder, SWT.NONE));
		ContainerTabItem b = tabs.addTab(folder, true);
		b.setText("B");
		b.setControl(new Label(folder, SWT.NONE));
		// Starts on A, so that Next goes to B and Previous comes back.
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
		// Started with null, so the stub offers no update.
		com.sun.net.httpserver.HttpServer service = stubs.UpdateServiceStub.start(0, null);
		System.setProperty(t3.utils.online.updates.UpdateManager.URL_PROPERTY,
				"http://127.0.0.1:" + service.getAddress().getPort() + "/updates");
		try {
			// The wait runs inside the closer's action, so the closer records the result window
			// while the loop pumps events.
			runClosingDialogs(() -> {
				select(menuItem("Help", "Check for Updates..."));
				long end = System.currentTimeMillis() + 60000;
				// Stops as soon as a window has been closed, or after 60 seconds.
				while (closed.isEmpty() && System.currentTimeMillis() < end) {
					while (display.readAndDispatch()) {
					}
					sleep();
				}
			});
			assertEquals(List.of("No update available"), closed);
		} finally {
			// Clears the property and stops the stub even when the check fails.
			System.clearProperty(t3.utils.online.updates.UpdateManager.URL_PROPERTY);
			service.stop(0);
		}
	}
}
