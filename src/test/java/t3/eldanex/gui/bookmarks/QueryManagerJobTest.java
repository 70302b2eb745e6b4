/*
 * Exercises the query manager tab, its load, new query and edit dialogs, and its tree drag and
 * drop, against items kept in SourceRegistry. Before each test a "Reports" folder under the root
 * and two queries inside it are attached, and after each test the folder's holder is handed to
 * saveResources. Dialogs open their own event loops, so they are answered by timer runnables that
 * re-arm every 200 ms and scan display.getShells(), marking a shell with "answered" data once
 * handled. The search helpers walk the widget tree depth first, and waitFor pumps events for up to
 * 60 seconds.
 */
package t3.eldanex.gui.bookmarks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.DocumentTab;
import app.eldanex.gui.PromptCloser;
import app.utils.PaidEditions;
import app.utils.AppDataLocations;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoLauncher;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.FolderItem;
import t3.eldanex.gui.history.SourceRegistry;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.collectionview.QueryBookmarkType;
import t3.utils.preferences.AppPreferences;
import t3.utils.state.TabContext;

/**
 * The query manager (saved queries and query history): not in the free edition, so opening it asks
 * for the upgrade and opens no tab. In a paid edition it shows the query folders with the queries
 * saved into them, and loads a query into a collection tab; saving queries stores their positions.
 */
class QueryManagerJobTest {

    private final Display display = Display.getDefault();
    /**
     * JUnit makes a new instance for each test, so each test gets new folder and query objects
     * from these fields.
     */
    private final FolderItem folder = new FolderItem("Reports", Instant.now());
    /**
     * "Big orders" carries a query, limit 50 and skip 10; the edit test checks that the two
     * numbers survive an edit.
     */
    private final QueryBookmarkType query = new QueryBookmarkType(new Document("query", "{\"qty\": {\"$gt\": 5}}").append("limit", 50)
            .append("skip", 10).toJson());
    private final QueryBookmarkType other = new QueryBookmarkType(new Document("query", "{}").toJson());

    /** Saves the folder "Reports" with two queries in it, as the save query dialog does. */
    @BeforeEach
    void saveQueries() {
        // Parent ids are set before each attach: the folder goes under the root, and both queries
        // under the folder's id.
        folder.setParentId(SourceRegistry.getRootId());
        SourceRegistry.attachResource(folder, false);
        query.setName("Big orders");
        other.setName("All orders");
        for (QueryBookmarkType saved : List.of(query, other)) {
            saved.setParentId(folder.getId());
            SourceRegistry.attachResource(saved, false);
        }
    }

    @AfterEach
    void deleteQueries() {
        SourceRegistry.saveResources(List.of(folder.getHolder()));
    }

    @Test
    void queryManagerAsksForTheUpgradeInTheFreeEdition() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        // The tab count is taken first so the test can check that refusing the upgrade adds no
        // tab.
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        int tabs = folder.getTabs().length;

        // closeWhile returns the titles of the prompts it closed; exactly one upgrade prompt is
        // expected.
        List<String> prompts = PromptCloser.closeWhile(display, () -> window.openQueryManager());

        assertEquals(List.of("Upgrade to unlock"), prompts);
        assertEquals(tabs, folder.getTabs().length);
    }

    @Test
    void showsTheFolderWithItsQueriesAndLoadsAQueryIntoItsCollection() {
        // connections left open by other tests (their servers are gone) stay out of the load dialog
        ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setName("Query server");
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1).append("qty", 10));
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.open();
        // The one-element array lets the lambda refer to itself when it re-arms, and lets finally
        // cancel it.
        Runnable[] loadInto = new Runnable[1];
        // the collection tab's first-time feature tour is taken as seen
        int tour = AppPreferences.getInstance().getStore().getInt("feature_tour_collection_tab");
        AppPreferences.getInstance().getStore().putInt("feature_tour_collection_tab", 1);
        try {
            PaidEditions.run(() -> {
                window.openQueryManager();
                // The query manager opens as the selected tab of the active folder, and that tab's
                // control is the BookmarkTab.
                BookmarkTab manager = (BookmarkTab) window.getTabManager().getActiveFolder().getSelection().getControl();
                Tree tree = manager.bookmarkView.getTree();
                // The tree fills in after the tab opens, so the test waits until the root item has
                // children.
                waitFor(() -> tree.getItemCount() > 0 && tree.getItem(0).getItemCount() > 0);
                TreeItem reports = child(expand(tree, tree.getItem(0)), "Reports");
                // Sorted, because only the names are checked, not their order in the tree.
                assertEquals(List.of("All orders", "Big orders"), Arrays.stream(expand(tree, reports)).map(TreeItem::getText).sorted().toList());

                Event selected = new Event();
                selected.item = child(reports.getItems(), "Big orders");
                // setSelection does not fire the tree's selection listeners, so a Selection event
                // carrying the item is sent after it.
                tree.setSelection((TreeItem) selected.item);
                tree.notifyListeners(SWT.Selection, selected);
                loadInto[0] = () -> loadInto(window.getShell(), "shop", "orders", loadInto[0]);
                // The load dialog opens when Load is pressed and holds its own event loop, so its
                // answerer is scheduled before the press.
                display.timerExec(200, loadInto[0]);
                waitFor(manager.loadItem::isEnabled);
                // waitFor returns quietly on timeout, so this assertion turns a Load button that
                // never enables into a failure.
                assertTrue(manager.loadItem.isEnabled());
                manager.loadItem.notifyListeners(SWT.Selection, new Event());
                // Loading is done when the selected tab is a DocumentTab.
                waitFor(() -> window.getTabManager().getActiveFolder().getSelection().getControl() instanceof DocumentTab);
            });
            DocumentTab tab = (DocumentTab) window.getTabManager().getActiveFolder().getSelection().getControl();
            // The tab takes the saved query text unchanged.
            assertEquals("{\"qty\": {\"$gt\": 5}}", tab.getQueryBase());
        } finally {
            AppPreferences.getInstance().getStore().putInt("feature_tour_collection_tab", tour);
            // The load answerer re-arms itself, so it is cancelled before the queued events are
            // handled and the window goes.
            display.timerExec(-1, loadInto[0]);
            while (display.readAndDispatch()) {
            }
            window.getShell().dispose();
            connection.close();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdownNow();
        }
    }

    /**
     * Load on a saved aggregation: expanding a database in the load dialog selects the pipeline's
     * collection (selecting it while the database expanded expanded it again, without end).
     */
    @Test
    void theLoadDialogSelectsTheCollectionOfASavedAggregation() {
        ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setName("Query server");
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
        app.eldanex.gui.AggregationBookmarkType aggregation = new app.eldanex.gui.AggregationBookmarkType(
                "db.getCollection(\"orders\").aggregate([{\"$match\": {}}])", Instant.now());
        aggregation.setName("Order stages");
        aggregation.setParentId(folder.getId());
        SourceRegistry.attachResource(aggregation, false);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<String> selected = new ArrayList<>();
        Runnable[] answer = new Runnable[1];
        // The answerer schedules its next run first; the "answered" mark keeps later runs, which
        // can fire inside its own waitFor loops, away from the same dialog.
        answer[0] = () -> {
            display.timerExec(200, answer[0]);
            for (Shell shell : display.getShells()) {
                if (shell.isVisible() && shell.getText().startsWith("Load") && shell.getData("answered") == null) {
                    shell.setData("answered", true);
                    Tree picker = tree(shell);
                    try {
                        waitFor(() -> Arrays.stream(picker.getItems()).anyMatch(item -> "Query server".equals(item.getText())));
                        expand(picker, child(expand(picker, child(picker.getItems(), "Query server")), "shop"));
                        waitFor(() -> picker.getSelectionCount() > 0);
                    } finally {
                        // finally always records one entry, the selected item's text or "" when
                        // zero or several items are selected, so the test body's wait on selected
                        // ends even after a failure.
                        selected.add(picker.getSelectionCount() == 1 ? picker.getSelection()[0].getText() : "");
                        shell.close();
                    }
                }
            }
        };
        display.timerExec(200, answer[0]);
        try {
            PaidEditions.run(() -> {
                window.openQueryManager();
                BookmarkTab manager = (BookmarkTab) window.getTabManager().getActiveFolder().getSelection().getControl();
                Tree tree = manager.bookmarkView.getTree();
                waitFor(() -> tree.getItemCount() > 0 && tree.getItem(0).getItemCount() > 0);
                Event item = new Event();
                item.item = child(expand(tree, child(expand(tree, tree.getItem(0)), "Reports")), "Order stages");
                tree.setSelection((TreeItem) item.item);
                tree.notifyListeners(SWT.Selection, item);
                waitFor(manager.loadItem::isEnabled);
                manager.loadItem.notifyListeners(SWT.Selection, new Event());
                waitFor(() -> !selected.isEmpty());
            });
        } finally {
            display.timerExec(-1, answer[0]);
            window.getShell().dispose();
            connection.close();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdownNow();
        }
        // startsWith accepts any text after the collection name in the item.
        assertTrue(selected.get(0).startsWith("orders"), selected.toString());
    }

    /**
     * The query manager lists the saved queries of every kind, a saved aggregation too, and no
     * entry of the SQL query history (each showed as a query without a name, and a search then
     * ended the program).
     */
    @Test
    void listsASavedAggregationAndNoSqlHistoryEntry() {
        // An SQL history entry is added to the shared history store; finally removes it again.
        t3.eldanex.gui.sql.QueryBookmark run = new t3.eldanex.gui.sql.QueryBookmark("select * from orders", Instant.now());
        t3.eldanex.gui.sql.QueryHistoryStore.getInstance().add(run);
        app.eldanex.gui.AggregationBookmarkType aggregation = new app.eldanex.gui.AggregationBookmarkType("[{\"$match\": {}}]", Instant.now());
        aggregation.setName("Order stages");
        aggregation.setParentId(folder.getId());
        SourceRegistry.attachResource(aggregation, false);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            PaidEditions.run(() -> {
                window.openQueryManager();
                Tree tree = ((BookmarkTab) window.getTabManager().getActiveFolder().getSelection().getControl()).bookmarkView.getTree();
                waitFor(() -> tree.getItemCount() > 0 && tree.getItem(0).getItemCount() > 0);
                TreeItem[] top = expand(tree, tree.getItem(0));
                // No top-level item may show an empty name.
                assertTrue(Arrays.stream(top).noneMatch(item -> item.getText().isEmpty()));
                assertEquals(List.of("All orders", "Big orders", "Order stages"),
                        Arrays.stream(expand(tree, child(top, "Reports"))).map(TreeItem::getText).sorted().toList());
            });
        } finally {
            t3.eldanex.gui.sql.QueryHistoryStore.getInstance().removeAll(List.of(run));
            window.getShell().dispose();
        }
    }

    /**
     * New query saves a query and an aggregation query into the selected folder, where the query
     * manager lists them; Save follows the name and stays disabled while it is empty (Save showed
     * "currentPanel() is null" and the aggregation type ended the program).
     */
    @Test
    void newQuerySavesAQueryAndAnAggregationIntoTheFolder() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        // Each dialog adds the Save button's state twice, with an empty name and then with a name,
        // so two dialogs give false, true, false, true.
        List<Boolean> saveEnabled = new ArrayList<>();
        Runnable[] answer = new Runnable[1];
        try {
            PaidEditions.run(() -> {
                window.openQueryManager();
                BookmarkTab manager = (BookmarkTab) window.getTabManager().getActiveFolder().getSelection().getControl();
                Tree tree = manager.bookmarkView.getTree();
                waitFor(() -> tree.getItemCount() > 0 && tree.getItem(0).getItemCount() > 0);
                for (String type : List.of("Query", "Aggregation query")) {
                    Event selected = new Event();
                    selected.item = child(expand(tree, tree.getItem(0)), "Reports");
                    tree.setSelection((TreeItem) selected.item);
                    tree.notifyListeners(SWT.Selection, selected);
                    // A fresh answerer is made for each type and cancelled once the New query
                    // press returns, so each dialog is answered with its own type.
                    answer[0] = () -> answerNewQuery(type, saveEnabled, answer[0]);
                    display.timerExec(200, answer[0]);
                    toolItem(manager, "New query").notifyListeners(SWT.Selection, new Event());
                    display.timerExec(-1, answer[0]);
                }
                // listed expands the folder again on each call, so it sees items added since the
                // last call.
                Supplier<List<String>> listed = () -> Arrays.stream(expand(tree, child(expand(tree, tree.getItem(0)), "Reports")))
                        .map(TreeItem::getText).sorted().toList();
                // Four entries: the two queries from setup and the two just saved.
                waitFor(() -> listed.get().size() == 4);
                assertEquals(List.of("All orders", "Big orders", "New Aggregation query", "New Query"), listed.get());
            });
        } finally {
            display.timerExec(-1, answer[0]);
            window.getShell().dispose();
        }
        assertEquals(List.of(false, true, false, true), saveEnabled);
    }

    /** Picks the type in the open New query dialog, empties the name, names the query and saves it. */
    private void answerNewQuery(String type, List<Boolean> saveEnabled, Runnable again) {
        // Re-arms first, so a dialog that Save left open is closed on a later run.
        display.timerExec(200, again);
        for (Shell shell : display.getShells()) {
            if (shell.isDisposed() || !"Add new query".equals(shell.getText())) {
                continue;
            }
            if (shell.getData("answered") != null) {
                shell.close(); // Save left it open (after a warning)
            } else if (shell.isVisible()) {
                shell.setData("answered", true);
                org.eclipse.swt.widgets.Combo types = typeCombo(shell);
                // Combo.select takes an index, so the type's position in the item list is looked
                // up; select fires no listeners, hence the event after it.
                types.select(Arrays.asList(types.getItems()).indexOf(type));
                types.notifyListeners(SWT.Selection, new Event());
                org.eclipse.swt.widgets.Text name = (org.eclipse.swt.widgets.Text) text(shell);
                name.setText("");
                saveEnabled.add(shell.getDefaultButton().isEnabled());
                name.setText("New " + type);
                saveEnabled.add(shell.getDefaultButton().isEnabled());
                shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
            }
        }
    }

    /**
     * Returns the first Combo whose direct parent is an EnumComboBox, depth first; any other combo
     * is passed over.
     */
    private static org.eclipse.swt.widgets.Combo typeCombo(Composite parent) {
        for (Control child : parent.getChildren()) {
            Control found = child instanceof org.eclipse.swt.widgets.Combo && parent instanceof app.utils.gui.EnumComboBox ? child
                    : child instanceof Composite ? typeCombo((Composite) child) : null;
            if (found != null) {
                return (org.eclipse.swt.widgets.Combo) found;
            }
        }
        return null;
    }

    /**
     * Unlike the tool-tip lookup, this one matches tool items by their text; returns the first in
     * depth-first order, or null.
     */
    private static ToolItem toolItem(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            ToolItem found = child instanceof ToolBar ? Arrays.stream(((ToolBar) child).getItems()).filter(item -> text.equals(item.getText())).findFirst().orElse(null)
                    : child instanceof Composite ? toolItem((Composite) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A stored aggregation without a name is listed under a numbered placeholder name. */
    @Test
    void aStoredAggregationWithoutANameGetsAPlaceholderName() {
        // An empty map gives an entry with no stored name.
        app.eldanex.gui.AggregationBookmarkType aggregation = app.eldanex.gui.AggregationBookmarkType.fromMap(
                new java.util.HashMap<>(), new java.util.concurrent.atomic.AtomicBoolean());
        assertTrue(aggregation.getName().startsWith("Blank Aggregation Entry "), aggregation.getName());
    }

    /** Open Query Manager in the saved queries dialog opens the query manager (it only closed the dialog). */
    @Test
    void theSavedQueriesDialogOpensTheQueryManager() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Runnable[] press = new Runnable[1];
        // "shown" is set on every shell on each run, so a dialog is pressed only on a run after
        // the one that first saw it, at least 200 ms after it appeared.
        press[0] = () -> {
            display.timerExec(200, press[0]);
            for (Shell shell : display.getShells()) {
                // pressed once the dialog has shown (its first search has run)
                if (shell != window.getShell() && shell.isVisible() && toolItem(shell, "Open Query Manager") != null
                        && shell.getData("shown") != null) {
                    toolItem(shell, "Open Query Manager").notifyListeners(SWT.Selection, new Event());
                }
                shell.setData("shown", true);
            }
        };
        display.timerExec(200, press[0]);
        try {
            // open runs until the dialog closes, and the press timer fires while it runs; the
            // assertion then expects the query manager as the selected tab.
            PaidEditions.run(() -> new t3.utils.bookmark.HistoryBookmarkManagerWindow(window.getShell(), t3.utils.bookmark.TabType.COLLECTION_TAB,
                    t3.utils.bookmark.TabKind.BOOKMARK, java.util.Optional.empty(), t3.utils.collectionview.QueryBookmarkStore.getInstance(),
                    SourceRegistry.fileSource, (item, isNew) -> { }, null, null).open());
            assertTrue(window.getTabManager().getActiveFolder().getSelection().getControl() instanceof BookmarkTab);
        } finally {
            display.timerExec(-1, press[0]);
            while (display.readAndDispatch()) {
            }
            window.getShell().dispose();
        }
    }

    /**
     * The query's Edit dialog shows the folder that holds the query, so a renamed query stays in it;
     * the query keeps its limit and skip (the dialog writes them as text, which read as 0).
     */
    @Test
    void editingAQueryShowsAndKeepsItsFolder() {
        // location stays null until the first answer, which keeps the dialog from being answered
        // twice.
        String[] location = new String[1];
        Runnable[] save = new Runnable[1];
        save[0] = () -> {
            display.timerExec(200, save[0]);
            for (Shell shell : display.getShells()) {
                if ("Edit query".equals(shell.getText()) && shell.isVisible() && location[0] == null) {
                    org.eclipse.swt.widgets.Combo combo = combo(shell);
                    location[0] = combo.getText();
                    ((org.eclipse.swt.widgets.Text) text(shell)).setText("Biggest orders");
                    shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                }
            }
        };
        display.timerExec(200, save[0]);
        try {
            // showAndGetResult keeps running until the dialog closes, so the save timer answers it
            // from inside.
            new t3.utils.bookmarks.ui.editors.EditQueryDialog(new Shell(display), query).showAndGetResult();
        } finally {
            display.timerExec(-1, save[0]);
        }

        assertEquals("Reports", location[0]);
        QueryBookmarkType edited = (QueryBookmarkType) SourceRegistry.findAnyResource(query.getId());
        assertEquals(folder.getId(), edited.getParentId());
        // The same 50 and 10 as the saved query.
        assertEquals(List.of(50, 10), List.of(edited.getLimit(), edited.getSkip()));
    }

    private static org.eclipse.swt.widgets.Combo combo(Composite parent) {
        for (Control child : parent.getChildren()) {
            Control found = child instanceof org.eclipse.swt.widgets.Combo ? child : child instanceof Composite ? combo((Composite) child) : null;
            if (found != null) {
                return (org.eclipse.swt.widgets.Combo) found;
            }
        }
        return null;
    }

    private static Control text(Composite parent) {
        for (Control child : parent.getChildren()) {
            Control found = child instanceof org.eclipse.swt.widgets.Text ? child : child instanceof Composite ? text((Composite) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Dragging a saved query onto another folder moves it there (the drop deleted it: the dropped
     * query was handed on as the original of a copy, which the move removes).
     */
    @Test
    void draggingAQueryOntoTheTopFolderMovesIt() throws Exception {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        UUID moved = null;
        try {
            // set is used here rather than run, so the edition has to be reset in finally.
            PaidEditions.set(true);
            window.openQueryManager();
            Tree tree = ((BookmarkTab) window.getTabManager().getActiveFolder().getSelection().getControl()).bookmarkView.getTree();
            waitFor(() -> tree.getItemCount() > 0 && tree.getItem(0).getItemCount() > 0);
            TreeItem big = child(expand(tree, child(expand(tree, tree.getItem(0)), "Reports")), "Big orders");
            tree.setSelection(big);
            // DragSetData lets the tree's drag source put the dragged query into drag.data, which
            // the Drop event then hands to the drop target.
            Event drag = dndEvent(big, null);
            ((org.eclipse.swt.dnd.DragSource) tree.getData("DragSource")).notifyListeners(org.eclipse.swt.dnd.DND.DragSetData, drag);
            org.eclipse.swt.dnd.DropTarget target = (org.eclipse.swt.dnd.DropTarget) tree.getData("DropTarget");
            // DragOver comes before Drop on the root item, as it does in a real drag.
            target.notifyListeners(org.eclipse.swt.dnd.DND.DragOver, dndEvent(tree.getItem(0), null));
            target.notifyListeners(org.eclipse.swt.dnd.DND.Drop, dndEvent(tree.getItem(0), drag.data));
            waitFor(() -> SourceRegistry.getRootId().equals(parentOf(query)));
            moved = parentOf(query);
        } finally {
            PaidEditions.set(false);
            window.getShell().dispose();
            // The query may have left the folder, so it is saved through its own holder.
            AbstractHistoryItem left = SourceRegistry.findAnyResource(query.getId());
            if (left != null) {
                SourceRegistry.saveResources(List.of(left.getHolder()));
            }
        }
        assertEquals(SourceRegistry.getRootId(), moved);
    }

    private static UUID parentOf(QueryBookmarkType saved) {
        AbstractHistoryItem found = SourceRegistry.findAnyResource(saved.getId());
        return found == null ? null : found.getParentId();
    }

    /** A drag and drop event on the item, as the tree's drag source and drop target get it from SWT. */
    private static Event dndEvent(TreeItem item, Object data) throws Exception {
        // DNDEvent is not public in SWT's dnd package, so its constructor and dataType field are
        // reached by reflection.
        java.lang.reflect.Constructor<?> create = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
        create.setAccessible(true);
        Event event = (Event) create.newInstance();
        event.widget = item.getParent();
        event.item = item;
        event.data = data;
        // DROP_MOVE asks for a move rather than a copy.
        event.detail = org.eclipse.swt.dnd.DND.DROP_MOVE;
        event.doit = true;
        java.lang.reflect.Field type = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredField("dataType");
        type.setAccessible(true);
        // The first TextTransfer type marks the data as text for the tree's listeners.
        type.set(event, org.eclipse.swt.dnd.TextTransfer.getInstance().getSupportedTypes()[0]);
        return event;
    }

    @Test
    void savingQueriesIntoAFolderStoresTheirPositions() throws Exception {
        // The test waits for the id of "All orders", attached in setup, to appear in the positions
        // file.
        Path positions = AppDataLocations.getPath("resources-position.settings");
        String id = other.getId().toString();

        waitFor(() -> {
            try {
                // The file is read again on each check, and a failed read counts as not yet.
                return Files.isRegularFile(positions) && Files.readString(positions).contains(id);
            } catch (java.io.IOException e) {
                return false;
            }
        });

        // The wait does not fail by itself, so the check is repeated as an assertion.
        assertTrue(Files.readString(positions).contains(id));
    }

    /**
     * Answers the query manager's load dialog: chooses the collection in its connection tree and
     * opens the query there; any other window is closed.
     */
    private void loadInto(Shell main, String database, String collection, Runnable again) {
        display.timerExec(200, again);
        for (Shell shell : display.getShells()) {
            // The main window, hidden windows and windows already handled are skipped.
            if (shell == main || !shell.isVisible() || shell.getData("answered") != null) {
                continue;
            }
            shell.setData("answered", true);
            // A window other than the load dialog is closed so that it does not block the load.
            if (!shell.getText().startsWith("Load")) {
                shell.close();
                continue;
            }
            try {
                Tree picker = tree(shell);
                waitFor(() -> Arrays.stream(picker.getItems()).anyMatch(item -> "Query server".equals(item.getText())));
                TreeItem server = child(picker.getItems(), "Query server");
                expand(picker, server);
                waitFor(() -> Arrays.stream(server.getItems()).anyMatch(item -> database.equals(item.getText())));
                TreeItem db = child(server.getItems(), database);
                expand(picker, db);
                // Collection items are matched by the start of their text, which may carry more
                // after the name.
                waitFor(() -> Arrays.stream(db.getItems()).anyMatch(item -> item.getText().startsWith(collection)));
                TreeItem target = Arrays.stream(db.getItems()).filter(item -> item.getText().startsWith(collection)).findFirst().orElseThrow();
                picker.setSelection(target);
                Event selected = new Event();
                selected.item = target;
                picker.notifyListeners(SWT.Selection, selected);
                // The default button opens the query in the selected collection.
                shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
            } finally {
                // The dialog is closed if it is still open, also when a step above threw.
                if (!shell.isDisposed()) {
                    shell.close();
                }
            }
        }
    }

    /**
     * Returns the first Tree found depth first, or null.
     */
    private static Tree tree(Composite parent) {
        for (Control child : parent.getChildren()) {
            Tree found = child instanceof Tree ? (Tree) child : child instanceof Composite ? tree((Composite) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TreeItem child(TreeItem[] items, String text) {
        // Throws NoSuchElementException when no item has the text.
        return Arrays.stream(items).filter(item -> text.equals(item.getText())).findFirst().orElseThrow();
    }

    /** Expands the item as a click on its arrow does, and gives its children. */
    private static TreeItem[] expand(Tree tree, TreeItem item) {
        Event event = new Event();
        event.item = item;
        // SWT.Expand is sent first so the tree's expand listener can fill in the children;
        // setExpanded alone fires no event.
        tree.notifyListeners(SWT.Expand, event);
        item.setExpanded(true);
        return item.getItems();
    }

    /**
     * Same wait as elsewhere: it returns without failing after 60 seconds, and when no event
     * waits, a 20 ms timer wakes sleep to test the condition again.
     */
    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }
}
