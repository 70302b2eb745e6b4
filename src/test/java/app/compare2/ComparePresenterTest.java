/*
 * Opens real application windows over in-memory MongoDB servers to test the data compare and sync
 * view end to end. Each test starts a server on a free port and saves a named connection to the
 * application-wide ConnectionManager store. In its finally block it resets that connection,
 * removes it from the store and stops the server, so later tests find no leftovers. The view is
 * found by searching the window's widget tree, trees are driven by synthetic Expand and
 * MouseDoubleClick events through choose, and results are read from the task's comparison spec,
 * the pair table and the Operations pane. runStates pumps the display until every top-level
 * operation has finished or ten seconds pass.
 */
package app.compare2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.OpenTabsManager;
import app.task.DataCompareSyncTask;
import app.utils.LicensedEdition;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionManager.ConnectionStore;
import com.mongodb.client.MongoDatabase;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.compare.compare2.model.ComparisonDescriptor;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.export.importunit.DcsUnit;
import t3.utils.operations.Operation;
import t3.utils.state.TabContext;

/**
 * The compare view of a new data compare and sync task, as the window opens it: a collection
 * chosen in the source tree and one in the target tree become a pair on a double-click, listed
 * with both collections, which the list's menu takes off again with the connections it alone used.
 */
class ComparePresenterTest {

    @BeforeAll
    static void settingsFolder() throws Exception {
        // Runs once for the class, before any window is created, pointing the app.dataDir property
        // at a new temporary directory.
        System.setProperty("app.dataDir", Files.createTempDirectory("compare").toString());
    }

    /**
     * Depth-first search of the widget tree for the first ComparePresenter; null if there is none,
     * and callers would then fail on first use.
     */
    private static ComparePresenter find(Control control) {
        if (control instanceof ComparePresenter) return (ComparePresenter) control;
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                ComparePresenter found = find(child);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Expands the items of the path in turn, as a click on each would, and selects the last. */
    private static void choose(Tree tree, String... path) {
        TreeItem[] items = tree.getItems();
        TreeItem item = null;
        for (String name : path) {
            // orElseThrow fails the test when a name is not listed at that level of the tree.
            item = List.of(items).stream().filter(i -> i.getText().equals(name)).findFirst().orElseThrow();
            Event expand = new Event();
            expand.item = item;
            // The Expand event carries the item, as a real expansion would, so the item's children
            // are read only after the view has had the chance to fill them.
            tree.notifyListeners(SWT.Expand, expand);
            items = item.getItems();
        }
        // setSelection sends no event. The double-click that follows carries no item, so the view
        // can act only on the selection set here.
        tree.setSelection(item);
        tree.notifyListeners(SWT.MouseDoubleClick, new Event());
    }

    @Test
    void chosenCollectionsBecomeAPairThatTheMenuRemoves() {
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        // The store is shared by the whole application, hence the removal in finally.
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        Connection2 connection = new Connection2();
        connection.setName("compare test");
        connection.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        try {
            store.put(connection);
            // Inserting a document creates the database and collection, so both appear in the
            // trees.
            ConnectionManager.getInstance().loadConnection(connection.getId(), false).getDatabase("shop")
                    .getCollection("orders").insertOne(new Document("_id", 1));
            ConnectionManager.getInstance().loadConnection(connection.getId(), false).getDatabase("shop")
                    .getCollection("orders_copy").insertOne(new Document("_id", 1));
            AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
            DataCompareSyncTask task = new DataCompareSyncTask("compare", new DcsUnit(new ComparisonSet()));
            OpenTabsManager.getInstance().openDataCompare(window.getTabManager(), task);
            ComparePresenter view = find(window.getShell());
            // With no pair listed, Compare is disabled.
            assertFalse(view.compareButton.isEnabled());

            choose(view.treeControl, "compare test", "shop", "orders");
            // A source choice alone lists no pair; the pair is formed only once the target is
            // chosen.
            assertTrue(task.getComparisonSpec().getPairs().isEmpty());
            choose(view.targetTree, "compare test", "shop", "orders_copy");

            List<ComparisonDescriptor> pairs = task.getComparisonSpec().getPairs();
            assertEquals(1, pairs.size());
            assertEquals("orders", pairs.get(0).getSource().getCollectionName());
            assertEquals("orders_copy", pairs.get(0).getTarget().getCollectionName());
            // The one connection is listed once as a source, though only one pair uses it.
            assertEquals(List.of(connection.getId()), task.getComparisonSpec().getSourceIds());
            assertEquals(1, view.viewer.getTable().getItemCount());
            // Column 6 of the pair's row shows the target collection.
            assertEquals("orders_copy", view.viewer.getTable().getItem(0).getText(6));
            assertTrue(view.compareButton.isEnabled());

            view.viewer.getTable().select(0);
            // The Show event lets the menu set its items' state for the selected row before they
            // are read. The second item is then used to remove the pair.
            view.contextMenu.notifyListeners(SWT.Show, new Event());
            MenuItem[] items = view.contextMenu.getItems();
            assertTrue(items[0].isEnabled());
            items[1].notifyListeners(SWT.Selection, new Event());

            assertTrue(task.getComparisonSpec().getPairs().isEmpty());
            // The pair was the only user of the connection, so the target ids are empty once it is
            // removed.
            assertEquals(List.of(), task.getComparisonSpec().getTargetIds());
            assertEquals(0, view.viewer.getTable().getItemCount());
            assertFalse(view.compareButton.isEnabled());
        } finally {
            ConnectionManager.getInstance().reset(connection.getId());
            store.removeAll(List.of(connection.getId()));
            server.shutdownNow();
        }
    }

    /** Double-clicking the collections of a listed pair again lists no second one. */
    @Test
    void aListedPairIsNotAddedAgain() {
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        Connection2 connection = new Connection2();
        connection.setName("pair test");
        connection.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        try {
            store.put(connection);
            ConnectionManager.getInstance().loadConnection(connection.getId(), false).getDatabase("shop")
                    .getCollection("orders").insertOne(new Document("_id", 1));
            AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
            DataCompareSyncTask task = new DataCompareSyncTask("compare", new DcsUnit(new ComparisonSet()));
            OpenTabsManager.getInstance().openDataCompare(window.getTabManager(), task);
            ComparePresenter view = find(window.getShell());

            // Source and target are the same collection here; the extra double-click on the source
            // tree repeats the choice with both selections still set.
            choose(view.treeControl, "pair test", "shop", "orders");
            choose(view.targetTree, "pair test", "shop", "orders");
            view.treeControl.notifyListeners(SWT.MouseDoubleClick, new Event());

            // Only one pair is kept, in both the task and the table.
            assertEquals(1, task.getComparisonSpec().getPairs().size());
            assertEquals(1, view.viewer.getTable().getItemCount());
        } finally {
            ConnectionManager.getInstance().reset(connection.getId());
            store.removeAll(List.of(connection.getId()));
            server.shutdownNow();
        }
    }
    /** Refresh reads the collections of the trees again: one created since the tab opened shows. */
    @Test
    void refreshListsACollectionCreatedSince() {
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        Connection2 connection = new Connection2();
        connection.setName("refresh test");
        connection.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        try {
            store.put(connection);
            MongoDatabase shop = ConnectionManager.getInstance().loadConnection(connection.getId(), false).getDatabase("shop");
            shop.getCollection("orders").insertOne(new Document("_id", 1));
            AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
            OpenTabsManager.getInstance().openDataCompare(window.getTabManager(),
                    new DataCompareSyncTask("compare", new DcsUnit(new ComparisonSet())));
            ComparePresenter view = find(window.getShell());
            // Choosing orders expands the connection and the database, so their items are loaded
            // once before the new collection exists.
            choose(view.treeControl, "refresh test", "shop", "orders");

            // The new collection is created behind the view's back, after the tree was filled.
            shop.getCollection("fresh").insertOne(new Document("_id", 1));
            // The first child of the Compare button's parent is taken as Refresh, by position; if
            // that order changes, this line sends the event to another control.
            view.compareButton.getParent().getChildren()[0].notifyListeners(SWT.Selection, new Event());
            // The trees are expanded again from the top, so the new collection list is read.
            choose(view.treeControl, "refresh test", "shop", "orders");

            // Both collections are listed, fresh before orders.
            assertEquals(List.of("fresh", "orders"), List.of(view.treeControl.getSelection()[0].getParentItem().getItems())
                    .stream().map(TreeItem::getText).collect(Collectors.toList()));
        } finally {
            ConnectionManager.getInstance().reset(connection.getId());
            store.removeAll(List.of(connection.getId()));
            server.shutdownNow();
        }
    }

    /** Refresh lists a connection opened after the tab was opened, in both trees. */
    @Test
    void refreshListsAConnectionOpenedSince() {
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        Connection2 connection = new Connection2();
        connection.setName("opened later");
        connection.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        // Granted for this test only and revoked in finally, before showCompare is used to open
        // the view.
        LicensedEdition.grant();
        try {
            store.put(connection);
            AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
            window.showCompare();
            ComparePresenter view = find(window.getShell());
            // The connection is opened only after the view is shown, so the trees cannot have
            // listed it before Refresh.
            ConnectionManager.getInstance().loadConnection(connection.getId(), false);
            view.compareButton.getParent().getChildren()[0].notifyListeners(SWT.Selection, new Event());

            // choose throws if the connection is missing from either tree; that is this test's
            // check.
            choose(view.treeControl, "opened later");
            choose(view.targetTree, "opened later");
        } finally {
            LicensedEdition.revoke();
            ConnectionManager.getInstance().reset(connection.getId());
            store.removeAll(List.of(connection.getId()));
            server.shutdownNow();
        }
    }

    /**
     * An "&" in the titles of the task's tab and of a comparison's tab and view shows as itself
     * (doubled, as SWT draws one), and the window title shows it once.
     */
    @Test
    void anAmpersandInTheTitlesShowsAsItself() {
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        Connection2 connection = new Connection2();
        connection.setName("title test");
        connection.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        LicensedEdition.grant();
        try {
            store.put(connection);
            MongoDatabase shop = ConnectionManager.getInstance().loadConnection(connection.getId(), false).getDatabase("shop");
            shop.getCollection("a&b").insertOne(new Document("_id", 1));
            shop.getCollection("c&d").insertOne(new Document("_id", 1));
            AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
            window.showCompare();
            ComparePresenter view = find(window.getShell());
            choose(view.treeControl, "title test", "shop", "a&b");
            choose(view.targetTree, "title test", "shop", "c&d");
            // Compare opens a result tab after the task's tab in the active folder, so the last
            // two tabs are the ones checked.
            view.compareButton.notifyListeners(SWT.Selection, new Event());

            ContainerTabFolder folder = window.getTabManager().getActiveFolder();
            assertEquals("Data Compare && Sync", folder.getTabs()[folder.getTabs().length - 2].getText());
            ContainerTabItem result = folder.getTabs()[folder.getTabs().length - 1];
            assertTrue(result.getText().startsWith("Data Compare && Sync@"), result.getText());
            // The tab title ends with source and target joined by a right arrow (U+2192), each "&"
            // doubled.
            assertTrue(result.getText().endsWith(" a&&b\u2192c&&d"), result.getText());
            assertEquals("New comparison: a&&b \u2192 c&&d", ((CompareResultsView) result.getControl()).titleLabel.getText());
            assertTrue(window.getShell().getText().startsWith("Data Compare & Sync"), window.getShell().getText());
        } finally {
            LicensedEdition.revoke();
            ConnectionManager.getInstance().reset(connection.getId());
            store.removeAll(List.of(connection.getId()));
            server.shutdownNow();
        }
    }

    /**
     * Each run's entry in the Operations pane ends when its comparisons end: done, and failed for
     * a run whose comparison fails (its filter has an operator the server does not know).
     */
    @Test
    void aRunsOperationEndsWithItsComparisons() {
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        Connection2 connection = new Connection2();
        connection.setName("operation test");
        connection.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        LicensedEdition.grant();
        try {
            store.put(connection);
            MongoDatabase shop = ConnectionManager.getInstance().loadConnection(connection.getId(), false).getDatabase("shop");
            shop.getCollection("orders").insertOne(new Document("_id", 1));
            shop.getCollection("orders_copy").insertOne(new Document("_id", 2));
            AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
            window.showCompare();
            ComparePresenter view = find(window.getShell());
            choose(view.treeControl, "operation test", "shop", "orders");
            choose(view.targetTree, "operation test", "shop", "orders_copy");
            view.compareButton.notifyListeners(SWT.Selection, new Event());
            // The first run ends DONE even though the two collections hold different documents.
            assertEquals(List.of(Operation.State.DONE), runStates(window));

            // The first pair's source filter now uses an operator the server rejects, so the
            // second run's comparison fails.
            view.comparisonView.getResult().getPairs().get(0).getSource().setFilterQuery("{\"a\": {\"$bogus\": 1}}");
            view.compareButton.notifyListeners(SWT.Selection, new Event());
            // Runs are listed in the order they were started, so the first keeps DONE and the
            // second ends FAILED.
            assertEquals(List.of(Operation.State.DONE, Operation.State.FAILED), runStates(window));
        } finally {
            LicensedEdition.revoke();
            ConnectionManager.getInstance().reset(connection.getId());
            store.removeAll(List.of(connection.getId()));
            server.shutdownNow();
        }
    }

    /**
     * A comparison tab closed while it compares still ends its entry, and so its run, in the
     * Operations pane once the comparison is over (the pool's threads are held until the tab is
     * closed).
     */
    @Test
    void aComparisonClosedWhileItComparesEndsItsOperation() {
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        Connection2 connection = new Connection2();
        connection.setName("closed test");
        connection.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        LicensedEdition.grant();
        CountDownLatch held = new CountDownLatch(1);
        try {
            store.put(connection);
            MongoDatabase shop = ConnectionManager.getInstance().loadConnection(connection.getId(), false).getDatabase("shop");
            shop.getCollection("orders").insertOne(new Document("_id", 1));
            shop.getCollection("orders_copy").insertOne(new Document("_id", 1));
            AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
            window.showCompare();
            ComparePresenter view = find(window.getShell());
            choose(view.treeControl, "closed test", "shop", "orders");
            choose(view.targetTree, "closed test", "shop", "orders_copy");
            // Four tasks, each waiting on held for up to 30 s, are queued first to hold the pool's
            // threads, so the comparison submitted next waits behind them.
            for (int i = 0; i < 4; i++) {
                window.getComparisonRunner().getExecutor().submit(() -> held.await(30, TimeUnit.SECONDS));
            }
            view.compareButton.notifyListeners(SWT.Selection, new Event());
            ContainerTabFolder folder = window.getTabManager().getActiveFolder();
            // The last tab is the new comparison's tab; it is closed before the comparison can
            // start.
            folder.getTabs()[folder.getTabs().length - 1].close(true);
            // Releasing the latch lets the queued comparison run after its tab is gone.
            held.countDown();

            assertEquals(List.of(Operation.State.DONE), runStates(window));
        } finally {
            held.countDown();
            LicensedEdition.revoke();
            ConnectionManager.getInstance().reset(connection.getId());
            store.removeAll(List.of(connection.getId()));
            server.shutdownNow();
        }
    }

    /**
     * A run whose target server is down (stopped after Disconnect) ends failed in the Operations
     * pane, with its reason in the status log.
     */
    @Test
    void aRunWhoseConnectionCannotOpenEndsFailed() {
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        Connection2 connection = new Connection2();
        connection.setName("down test");
        connection.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        // A short server selection timeout lets the failed run end well within runStates' ten
        // seconds.
        connection.setServerSelectionTimeout(500);
        LicensedEdition.grant();
        try {
            store.put(connection);
            MongoDatabase shop = ConnectionManager.getInstance().loadConnection(connection.getId(), false).getDatabase("shop");
            shop.getCollection("orders").insertOne(new Document("_id", 1));
            AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
            window.showCompare();
            ComparePresenter view = find(window.getShell());
            choose(view.treeControl, "down test", "shop", "orders");
            choose(view.targetTree, "down test", "shop", "orders");
            // The open client is dropped and the server stopped, so the run must open a new
            // connection that cannot reach the server.
            ConnectionManager.getInstance().reset(connection.getId());
            server.shutdownNow();
            view.compareButton.notifyListeners(SWT.Selection, new Event());

            assertEquals(List.of(Operation.State.FAILED), runStates(window));
            // The first operation in the Operations pane is this run, and its log must carry the
            // reason.
            assertTrue(window.getOperationsView().operations.get(0).getLog()
                    .contains("Failed to execute comparison: Authentication failed"));
        } finally {
            LicensedEdition.revoke();
            ConnectionManager.getInstance().reset(connection.getId());
            store.removeAll(List.of(connection.getId()));
            server.shutdownNow();
        }
    }

    /** The states of the window's runs (its top operations) once they have ended, or after 10 s. */
    private static List<Operation.State> runStates(AppWindow window) {
        // Runs are the top-level operations present now; operations added while waiting are not
        // included.
        List<Operation> runs = window.getOperationsView().operations.stream()
                .filter(operation -> operation.getParent() == null).collect(Collectors.toList());
        long deadline = System.currentTimeMillis() + 10_000;
        while (!runs.stream().allMatch(Operation::isFinished) && System.currentTimeMillis() < deadline) {
            if (!Display.getDefault().readAndDispatch()) {
                // An empty timer ensures sleep() wakes within 100 ms even if no event arrives, so
                // the finished state of runs is checked again regularly.
                Display.getDefault().timerExec(100, () -> { });
                Display.getDefault().sleep();
            }
        }
        // States are returned even if the deadline passed first; an unfinished run then fails the
        // caller's assertion.
        return runs.stream().map(Operation::getState).collect(Collectors.toList());
    }
}
