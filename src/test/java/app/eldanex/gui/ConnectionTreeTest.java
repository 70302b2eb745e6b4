package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoLauncher;
import t3.utils.export.CopyMode;
import t3.utils.state.TabContext;

/**
 * The sidebar's connection tree: an open connection shows with its databases and their
 * collections; a collection's context menu holds its entries, where the free edition answers the
 * collection tab and map-reduce with the upgrade prompt, asks for the export's format and opens
 * the statistics; disconnect takes the connection out of the tree; Copy and Paste Collection ask
 * for the copy's settings and copy the collection in the operations panel (with "apply to all",
 * each collection from its own database; after the copy mode was changed too); the toolbar's
 * Export exports the selected node as the tree's entry does.
 */
class ConnectionTreeTest {

	private MongoServer server;
	private Connection2 config;
	private Display display;
	private AppWindow window;
	private final List<String> closed = new ArrayList<>();

	@BeforeEach
	void start() throws Exception {
		System.setProperty("app.dataDir", Files.createTempDirectory("tree").toString());
		// Connections left open by other tests (their servers are gone) stay out of the tree.
		ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
		server = MongoLauncher.start(0);
		InetSocketAddress address = server.getLocalAddress();
		config = new Connection2();
		config.setName("Shop server");
		config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
		ConnectionManager.getInstance().getConnections().put(config);
		ConnectionManager.getInstance().loadConnection(config.getId(), false)
				.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
		display = Display.getDefault();
		window = new AppWindowFactory().createWindow(new TabContext("display", display));
		window.reloadConnections();
	}

	@AfterEach
	void stop() {
		window.getShell().dispose();
		ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
		server.shutdown();
	}

	@Test
	void listsDatabasesAndCollectionsAndOpensTheCollectionEntries() {
		Tree tree = window.getConnectionTree().getTree();
		TreeItem connection = child(tree.getItems(), "Shop server");
		TreeItem orders = child(expand(tree, child(expand(tree, connection), "shop")), "orders");
		tree.setSelection(orders);

		Menu menu = tree.getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		assertEquals(List.of("Open Collection", "Aggregate", "Map-Reduce", "Export", "", "Copy Collection", "Paste Collection", "Drop Collection", "",
				"Manage Indexes", "Validator...",
				"Statistics", "History", "Reschema", "", "Refresh"), texts(menu));

		int before = window.getTabManager().getAllTabs().length;
		runClosingDialogs(() -> select(item(menu, "Open Collection")));
		runClosingDialogs(() -> select(item(menu, "Map-Reduce")));
		runClosingDialogs(() -> select(item(menu, "Export")));
		assertEquals(List.of("Upgrade to unlock", "Upgrade to unlock", "Export"), closed);
		assertEquals(before, window.getTabManager().getAllTabs().length);
		select(item(menu, "Statistics"));
		assertEquals(before + 1, window.getTabManager().getAllTabs().length);

		tree.setSelection(connection);
		menu.notifyListeners(SWT.Show, new Event());
		assertTrue(texts(menu).contains("Disconnect"));
		select(item(menu, "Disconnect"));
		assertTrue(Arrays.stream(tree.getItems()).noneMatch(item -> "Shop server".equals(item.getText())));
	}

	@Test
	void copyAndPasteCopiesTheCollectionIntoItsDatabase() throws InterruptedException {
		Tree tree = window.getConnectionTree().getTree();
		TreeItem connection = child(tree.getItems(), "Shop server");
		tree.setSelection(child(expand(tree, child(expand(tree, connection), "shop")), "orders"));
		Menu menu = tree.getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		assertTrue(!item(menu, "Paste Collection").isEnabled());
		select(item(menu, "Copy Collection"));
		menu.notifyListeners(SWT.Show, new Event());

		Runnable[] accept = new Runnable[1];
		accept[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell != window.getShell() && shell.isVisible() && shell.getDefaultButton() != null) {
					closed.add(shell.getText());
					shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
				}
			}
			display.timerExec(300, accept[0]);
		};
		display.timerExec(300, accept[0]);
		try {
			select(item(menu, "Paste Collection"));
		} finally {
			display.timerExec(-1, accept[0]);
		}
		assertEquals(List.of("Copy Collection"), closed);
		assertTrue(window.getOperationsView().operations.stream()
				.anyMatch(operation -> operation.getTitle().startsWith("Copy Collection")));
		MongoCollection<Document> copy = ConnectionManager.getInstance().loadConnection(config.getId(), false)
				.getDatabase("shop").getCollection("Copy_of_orders");
		// until the copy's operation has ended too: it refreshes the tree, which is gone after the test
		for (int i = 0; i < 1200 && (copy.countDocuments() == 0
				|| window.getOperationsView().operations.stream().anyMatch(operation -> !operation.isFinished())); i++) {
			while (display.readAndDispatch()) {
			}
			Thread.sleep(50);
		}
		assertEquals(1, copy.countDocuments());
	}

	/** Pasting collections of two databases with "apply to all" reads each from its own database. */
	@Test
	void pasteAppliedToAllCopiesEachCollectionFromItsOwnDatabase() throws InterruptedException {
		MongoDatabase shop = ConnectionManager.getInstance().loadConnection(config.getId(), false).getDatabase("shop");
		shop.getCollection("orders").insertOne(new Document("_id", 2));
		ConnectionManager.getInstance().loadConnection(config.getId(), false).getDatabase("stock").getCollection("items")
				.insertMany(List.of(new Document("_id", 1), new Document("_id", 2), new Document("_id", 3)));
		window.reloadConnections();
		Tree tree = window.getConnectionTree().getTree();
		TreeItem[] databases = expand(tree, child(tree.getItems(), "Shop server"));
		TreeItem orders = child(expand(tree, child(databases, "shop")), "orders");
		tree.setSelection(new TreeItem[] { orders, child(expand(tree, child(databases, "stock")), "items") });
		select(item(showMenu(tree), "Copy Collection"));
		tree.setSelection(orders);

		paste(tree, shell -> tickApplyToAll(shell));
		awaitCopies(() -> shop.getCollection("Copy_of_orders").countDocuments() == 2);
		assertEquals(3, shop.getCollection("items").countDocuments());
	}

	/** Copy Collection stays possible for another database after the copy mode was changed back and forth. */
	@Test
	void pasteIntoAnotherDatabaseAfterChangingTheCopyModeCopies() throws InterruptedException {
		MongoDatabase stock = ConnectionManager.getInstance().loadConnection(config.getId(), false).getDatabase("stock");
		stock.getCollection("items").insertOne(new Document("_id", 7));
		window.reloadConnections();
		Tree tree = window.getConnectionTree().getTree();
		TreeItem[] databases = expand(tree, child(tree.getItems(), "Shop server"));
		tree.setSelection(child(expand(tree, child(databases, "shop")), "orders"));
		select(item(showMenu(tree), "Copy Collection"));
		tree.setSelection(child(expand(tree, child(databases, "stock")), "items"));

		paste(tree, shell -> {
			chooseCopyMode(shell, CopyMode.CREATE_NEW_TARGET);
			chooseCopyMode(shell, CopyMode.APPEND);
		});
		awaitCopies(() -> stock.getCollection("items").countDocuments() == 2);
		assertEquals(2, stock.getCollection("items").countDocuments());
	}

	private Menu showMenu(Tree tree) {
		tree.getMenu().notifyListeners(SWT.Show, new Event());
		return tree.getMenu();
	}

	/** Pastes onto the selected collection; the copy dialog is set up, then accepted when its button is enabled. */
	private void paste(Tree tree, Consumer<Shell> setUp) {
		Menu menu = showMenu(tree);
		Runnable[] accept = new Runnable[1];
		accept[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell != window.getShell() && shell.isVisible() && shell.getDefaultButton() != null) {
					setUp.accept(shell);
					Button ok = shell.getDefaultButton();
					closed.add(ok.isEnabled() ? shell.getText() : ok.getText() + " disabled");
					if (ok.isEnabled()) {
						ok.notifyListeners(SWT.Selection, new Event());
					} else {
						shell.close();
					}
				}
			}
			display.timerExec(300, accept[0]);
		};
		display.timerExec(300, accept[0]);
		try {
			select(item(menu, "Paste Collection"));
		} finally {
			display.timerExec(-1, accept[0]);
		}
		assertEquals(List.of("Copy Collection"), closed);
	}

	/** Waits until the copies are there and their operations have ended (they refresh the tree). */
	private void awaitCopies(BooleanSupplier copied) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end && (!copied.getAsBoolean()
				|| window.getOperationsView().operations.stream().anyMatch(operation -> !operation.isFinished()))) {
			while (display.readAndDispatch()) {
			}
			Thread.sleep(50);
		}
	}

	private static void tickApplyToAll(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && ((Button) child).getText().startsWith("Apply to all")) {
				((Button) child).setSelection(true);
			} else if (child instanceof Composite) {
				tickApplyToAll((Composite) child);
			}
		}
	}

	/** Picks the copy mode in the dialog's drop-down as the user does. */
	private static void chooseCopyMode(Composite parent, CopyMode mode) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Combo && Arrays.asList(((Combo) child).getItems()).contains(mode.toLongDescription())) {
				((Combo) child).select(Arrays.asList(((Combo) child).getItems()).indexOf(mode.toLongDescription()));
				child.notifyListeners(SWT.Selection, new Event());
			} else if (child instanceof Composite) {
				chooseCopyMode((Composite) child, mode);
			}
		}
	}

	/** The toolbar's Export exports the node selected in the tree: it asks for the format first. */
	@Test
	void theToolbarsExportAsksForTheFormatOfTheTreesSelection() {
		Tree tree = window.getConnectionTree().getTree();
		tree.setSelection(child(expand(tree, child(expand(tree, child(tree.getItems(), "Shop server")), "shop")), "orders"));
		ToolItem export = toolItem(window.getShell(), "Export");
		int before = window.getTabManager().getAllTabs().length;
		runClosingDialogs(() -> {
			Event event = new Event();
			event.widget = export;
			export.notifyListeners(SWT.Selection, event);
		});
		assertEquals(List.of("Export"), closed);
		assertEquals(before, window.getTabManager().getAllTabs().length);
	}

	private static ToolItem toolItem(Composite parent, String text) {
		for (Control child : parent.getChildren()) {
			ToolItem item = child instanceof ToolBar ? Arrays.stream(((ToolBar) child).getItems())
					.filter(tool -> text.equals(tool.getText())).findFirst().orElse(null)
					: child instanceof Composite ? toolItem((Composite) child, text) : null;
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	private static TreeItem child(TreeItem[] items, String text) {
		return Arrays.stream(items).filter(item -> text.equals(item.getText())).findFirst().orElseThrow();
	}

	/** Expands the item as a click on its arrow does, and gives its children. */
	private static TreeItem[] expand(Tree tree, TreeItem item) {
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Expand, event);
		item.setExpanded(true);
		return item.getItems();
	}

	private static List<String> texts(Menu menu) {
		return Arrays.stream(menu.getItems()).map(item -> item.getText().replace("&", "")).collect(Collectors.toList());
	}

	private static MenuItem item(Menu menu, String text) {
		return Arrays.stream(menu.getItems()).filter(item -> text.equals(item.getText().replace("&", ""))).findFirst().orElseThrow();
	}

	private static void select(MenuItem item) {
		Event event = new Event();
		event.widget = item;
		item.notifyListeners(SWT.Selection, event);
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
			while (display.readAndDispatch()) {
			}
		} finally {
			display.timerExec(-1, closer[0]);
		}
	}
}
