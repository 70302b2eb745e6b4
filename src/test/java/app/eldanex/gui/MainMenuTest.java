/*
 * Tests the main window's menu bar, each test on a freshly opened window and a fresh in-memory
 * server. Menus are found by their labels, which include the '&' mnemonic. Show and Hide are sent
 * by hand so each menu runs its enable logic as if opened. Results of a collection's statistics
 * tab arrive asynchronously, so tests pump events and poll for a tree with items.
 * PromptCloser.closeWhile runs an action and returns titles that are compared with the windows
 * expected to appear.
 */
package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.state.TabContext;

/**
 * Entries of the main window's menu bar, each on a window of its own: the Document menu's entries
 * follow the selection of the active tab's results each time it opens, and View Document, with its
 * shortcut, shows the selected document (here of a collection's statistics) and is off where the
 * active tab shows no results; the View menu shows the active tab's results as a table, as JSON or
 * as a tree; Close All Tabs closes every tab.
 */
class MainMenuTest {

	/**
	 * Every test uses the same default display, so events left queued by one test can run in the
	 * next.
	 */
	private final Display display = Display.getDefault();
	private MongoServer server;
	private AppWindow window;

	@BeforeEach
	void start() {
		server = new MongoServer(new MemoryBackend());
		server.bind();
		window = new AppWindowFactory().createWindow(new TabContext("display", display));
		window.open();
	}

	@AfterEach
	void stop() {
		// Dispatches everything still queued while the window exists, before disposing it.
		while (display.readAndDispatch()) {
			// runs what the window queued for itself while it is still there
		}
		window.getShell().dispose();
		server.shutdown();
	}

	private Menu menu(String text) {
		// orElseThrow fails the test when the menu bar has no item with exactly this label.
		return Arrays.stream(window.getShell().getMenuBar().getItems()).filter(item -> item.getText().equals(text))
				.findFirst().orElseThrow().getMenu();
	}

	private static void sleep() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching InterruptedException clears.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Depth-first; adds every Tree below parent to found and returns that same list.
	 */
	private static List<Tree> trees(Composite parent, List<Tree> found) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Tree)
				found.add((Tree) child);
			else if (child instanceof Composite)
				trees((Composite) child, found);
		}
		return found;
	}

	@Test
	void viewDocumentShowsTheSelectedDocumentOfTheActiveTab() {
		Menu menu = menu("&Document");
		MenuItem item = menu.getItem(0);
		// Show makes the menu refresh its items' enabled state; the welcome tab has no results, so
		// View Document is off.
		menu.notifyListeners(SWT.Show, new Event());
		assertFalse(item.getEnabled(), "no results in the welcome tab");
		menu.notifyListeners(SWT.Hide, new Event());
		// notifyListeners runs listeners even on a disabled item, so the empty list checks that
		// the handler itself opens no window without results.
		assertEquals(List.of(), PromptCloser.closeWhile(display, () -> item.notifyListeners(SWT.Selection, new Event())));

		InetSocketAddress address = server.getLocalAddress();
		Connection2 config = new Connection2();
		config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
		OpenConnection connection = new OpenConnection(config);
		connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
		Control stats = window.openCollectionStats(connection, "shop", "orders");
		Tree results = null;
		// At most 100 rounds of dispatch plus a 50 ms sleep. If no tree gets items, results stays
		// null and the selection below throws.
		for (int i = 0; i < 100 && results == null; i++) {
			while (display.readAndDispatch()) {
			}
			results = trees((Composite) stats, new ArrayList<>()).stream().filter(tree -> tree.getItemCount() > 0).findFirst().orElse(null);
			sleep();
		}
		results.setSelection(results.getItem(0));

		menu.notifyListeners(SWT.Show, new Event());
		assertTrue(item.getEnabled());
		// The item's text carries its shortcut, checked here as containing Ctrl+J.
		assertTrue(item.getText().contains("Ctrl+J"), item.getText());
		menu.notifyListeners(SWT.Hide, new Event());
		List<String> shown = PromptCloser.closeWhile(display, () -> item.notifyListeners(SWT.Selection, new Event()));
		assertEquals(List.of("View document"), shown);
		connection.close();
	}

	@Test
	void theViewMenuSwitchesTheResultsOfTheActiveTab() {
		Connection2 config = new Connection2();
		config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
		OpenConnection connection = new OpenConnection(config);
		connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
		Composite stats = window.openCollectionStats(connection, "shop", "orders");
		Tree results = null;
		for (int i = 0; i < 100 && results == null; i++) {
			while (display.readAndDispatch()) {
			}
			results = trees(stats, new ArrayList<>()).stream().filter(tree -> tree.getItemCount() > 0).findFirst().orElse(null);
			sleep();
		}
		Menu menu = menu("&View");

		// Matches by prefix, since an item's text may carry more after the label, such as a
		// shortcut.
		select(menu, "T&able View");
		assertFalse(results.isVisible());
		// visible checks whole subtrees, so a table anywhere inside the statistics tab counts.
		assertTrue(visible(stats, org.eclipse.swt.widgets.Table.class));
		select(menu, "&JSON View");
		assertFalse(visible(stats, org.eclipse.swt.widgets.Table.class));
		assertTrue(visible(stats, org.eclipse.swt.custom.StyledText.class));
		select(menu, "T&ree View");
		assertTrue(results.isVisible());
		connection.close();
	}

	private void select(Menu menu, String text) {
		MenuItem item = Arrays.stream(menu.getItems()).filter(entry -> entry.getText().startsWith(text)).findFirst().orElseThrow();
		item.notifyListeners(SWT.Selection, new Event());
		while (display.readAndDispatch()) {
		}
	}

	/**
	 * True when any descendant of the given type is visible; isVisible is also false while any
	 * ancestor is hidden.
	 */
	private static boolean visible(Composite parent, Class<? extends Control> type) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && child.isVisible() || child instanceof Composite && visible((Composite) child, type))
				return true;
		}
		return false;
	}

	@Test
	void closeAllTabsClosesEveryTab() {
		TabFolderContainer tabs = window.getTabManager();
		ContainerTabFolder folder = tabs.getActiveFolder();
		// Two extra tabs, each needing a control, so the test does not depend on the welcome tab
		// alone.
		tabs.addTab(folder, true).setControl(new Label(folder, SWT.NONE));
		tabs.addTab(folder, true).setControl(new Label(folder, SWT.NONE));
		MenuItem closeAll = Arrays.stream(menu("&File").getItems()).filter(item -> item.getText().equals("Close &All Tabs"))
				.findFirst().orElseThrow();

		// Run under closeWhile so any prompt opened while tabs close is dismissed instead of
		// blocking.
		PromptCloser.closeWhile(display, () -> closeAll.notifyListeners(SWT.Selection, new Event()));
		assertEquals(0, tabs.getAllTabs().length);
	}
}
