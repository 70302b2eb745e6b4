/*
 * Tests the main window's value search against a local Mongo server. The search helper registers a
 * named connection in the ConnectionManager singleton, seeds one document in shop.orders and one
 * in farm.trees, and opens the window. It then runs the search inside PaidEditions.run and
 * PromptCloser.closeWhile, waits until the search field is enabled again, and hands the tab to a
 * check. Afterwards it drains events, disposes the window, closes the connection, unregisters it
 * and stops the server. waitFor pumps the display so that the asynchronous work can finish. The
 * last test drives SearchRunner directly, with no window.
 */
package t3.eldanex.gui.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.utils.PaidEditions;
import app.utils.QueryResultRow;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import app.utils.docsview.ResultsView;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoLauncher;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.preferences.AppPreferences;
import t3.utils.settings.DefaultView;
import t3.utils.state.TabContext;

/**
 * The main window's value search entry: value search is not in the free edition, so it asks for
 * the upgrade and opens no tab. In a paid edition it searches all databases of the connection
 * selected in the connection tree, and Duplicate Tab copies its tab.
 */
class ValueSearchJobTest {

    /**
     * Display.getDefault returns the same display on this thread, so every test and helper pumps
     * one event loop.
     */
    private final Display display = Display.getDefault();

    @Test
    void valueSearchAsksForTheUpgradeInTheFreeEdition() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        // The tab count is taken before the search so the check can show that no tab was added.
        int tabs = folder.getTabs().length;

        // This test is not wrapped in PaidEditions.run, so the free edition's upgrade prompt is
        // what appears.
        List<String> prompts = PromptCloser.closeWhile(display, window::openValueSearch);

        assertEquals(List.of("Upgrade to unlock"), prompts);
        assertEquals(tabs, folder.getTabs().length);
    }

    @Test
    void searchesAllDatabasesAndShowsTheIdPathAndValueOfEachMatch() {
        List<String> rows = new ArrayList<>();
        List<String> prompts = search("apple", false, tab -> {
            for (TableItem item : tab.resultViewer.getTable().getItems()) {
                // Columns 0 to 4 are database, collection, id, path and value. For example, the
                // farm match reads farm, trees, "t1", fruit, "apple", with string ids and values
                // shown quoted and the number id 1 unquoted.
                rows.add(item.getText(0) + " " + item.getText(1) + " " + item.getText(2) + " " + item.getText(3) + " " + item.getText(4));
            }
        });

        assertEquals(List.of(), prompts);
        // Sorted, so the check does not depend on which database reports first.
        assertEquals(List.of("farm trees \"t1\" fruit \"apple\"", "shop orders 1 item \"apple pie\""), rows.stream().sorted().toList());
    }

    @Test
    void anInvalidRegexShowsTheErrorAndLeavesTheTabUsable() {
        boolean[] usable = new boolean[1];
        // "[apple" with RegEx on has an unclosed bracket. A one-element array carries the result
        // out of the lambda, which can only capture effectively final locals.
        List<String> prompts = search("[apple", true, tab -> usable[0] = tab.searchText.isEnabled() && tab.searchText.getEditable());

        assertEquals(List.of("Error while searching for values"), prompts);
        assertTrue(usable[0]);
    }

    /** Duplicate Tab on a search tab opens a copy that keeps the search text and gets the connection. */
    @Test
    void duplicateTabCopiesTheSearchTab() {
        List<String> copies = new ArrayList<>();
        List<String> prompts = search("apple", false, tab -> {
            ContainerTabFolder folder = tab.getTabFolder2();
            // The shell is opened so the tab item has real bounds to aim the menu event at.
            tab.getShell().open();
            Rectangle bounds = tab.getTabItem().getBounds();
            Event event = new Event();
            // MenuDetect carries display coordinates, so the centre of the tab item is converted
            // from folder coordinates.
            Point at = folder.toDisplay(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
            event.x = at.x;
            event.y = at.y;
            Listener onShow = shown -> {
                for (MenuItem item : shown.widget instanceof Menu ? ((Menu) shown.widget).getItems() : new MenuItem[0]) {
                    if ("&Duplicate Tab".equals(item.getText())) {
                        // The item is selected through asyncExec so that it runs after the menu's
                        // Show handling has returned.
                        display.asyncExec(() -> item.notifyListeners(SWT.Selection, new Event()));
                    }
                }
            };
            display.addFilter(SWT.Show, onShow);
            try {
                folder.notifyListeners(SWT.MenuDetect, event);
                // The selection leaves the original tab once the duplicate has opened.
                waitFor(() -> folder.getSelection().getControl() != tab);
            } finally {
                // Removed in finally so that later tests do not get the filter.
                display.removeFilter(SWT.Show, onShow);
            }
            SearchTab copy = (SearchTab) folder.getSelection().getControl();
            // The copy gets its connection later, so the test waits for it before reading the
            // display name.
            waitFor(() -> copy.getConnection() != null);
            copies.add(copy.getConnection().getDisplayName() + " " + copy.searchText.getText());
        });

        assertEquals(List.of(), prompts);
        assertEquals(List.of("Value search server apple"), copies);
    }

    /** A saved search tab whose connection is gone is restored disabled and saved with the same id. */
    @Test
    void aSearchTabWhoseConnectionIsGoneKeepsItsIdWhenSaved() {
        // A fresh random id that no registered connection can have.
        String gone = UUID.randomUUID().toString();
        List<Object> ids = new ArrayList<>();
        search("apple", false, tab -> {
            SearchTabType state = tab.saveState();
            state.put("connectionId", gone);
            SearchTab restored = state.createTab(new TabContext("parent", tab.getParent()));
            // Restoring is asynchronous; the test waits until the restored tab has taken its
            // connection id.
            waitFor(() -> restored.getConnectionId() != null);
            ids.add(restored.saveState().get("connectionId"));
        });

        assertEquals(List.of(gone), ids);
    }

    /** A saved search tab restored on a server with no databases left is saved again with its search. */
    @Test
    void aSearchTabRestoredOnAServerWithoutDatabasesIsSaved() {
        List<Object> searches = new ArrayList<>();
        search("apple", false, tab -> {
            SearchTabType state = tab.saveState();
            tab.getConnection().getDatabase("shop").drop();
            // Both seeded databases are dropped, so the server has none when the tab is restored.
            tab.getConnection().getDatabase("farm").drop();
            SearchTab restored = state.createTab(new TabContext("parent", tab.getParent()));
            waitFor(() -> restored.getConnection() != null);
            searches.add(restored.saveState().get("search"));
        });

        assertEquals(List.of("apple"), searches);
    }

    /** A regular expression that also matches empty text (as "p*" before the "a") finds its matches further on. */
    @Test
    void aRegexThatMatchesEmptyTextFindsTheMatchesAfterIt() {
        List<String> rows = new ArrayList<>();
        // "p*" matches the empty text at every position. The matches must still reach the "pp" in
        // "apple" and the "p" in "pie".
        search("p*", true, tab -> {
            for (TableItem item : tab.resultViewer.getTable().getItems()) {
                rows.add(item.getText(3) + " " + item.getText(4));
            }
        });

        assertEquals(List.of("fruit \"apple\"", "item \"apple pie\""), rows.stream().sorted().toList());
    }

    /**
     * Text that the value column shows escaped (a backslash) is found in a string value and marked where
     * it shows (the escaped value text was searched, so nothing was found).
     */
    @Test
    void textWithABackslashIsFoundAndMarkedInTheValue() {
        List<String> marked = new ArrayList<>();
        search("apple", false, tab -> {
            // The Java literal gives the stored string C:\orchard\apple, with single backslashes.
            tab.getConnection().getDatabase("farm").getCollection("trees")
                    .insertOne(new Document("_id", "t2").append("path", "C:\\orchard\\apple"));
            tab.searchText.setText("C:\\orchard");
            // toggleSearch starts a new search with the new text, and the enabled search field
            // signals that it has ended.
            tab.toggleSearch();
            waitFor(tab.searchText::isEnabled);
            for (TableItem item : tab.resultViewer.getTable().getItems()) {
                for (Pair<Integer, Integer> range : ((QueryResultRow) item.getData()).getValueMatches()) {
                    // Each pair is a start index and an end index into the value column's text, so
                    // substring cuts out the marked part.
                    marked.add(item.getText(4).substring(range.getFirst(), range.getSecond()));
                }
            }
        });

        // The value column shows the backslash doubled, so the marked text is C:\\orchard, which
        // is 11 characters.
        assertEquals(List.of("C:\\\\orchard"), marked);
    }

    /** A search tab opened with no connection selected is saved without one and restored without one. */
    @Test
    void aSearchTabOpenedWithoutAConnectionIsRestoredWithoutOne() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<Object> ids = new ArrayList<>();
        try {
            // No connection is selected in this window, so the tab opens with none.
            PaidEditions.run(() -> {
                window.openValueSearch();
                SearchTab tab = (SearchTab) window.getTabManager().getActiveFolder().getSelection().getControl();
                SearchTab restored = tab.saveState().createTab(new TabContext("parent", tab.getParent()));
                ids.add(restored.getConnectionId());
            });
        } finally {
            // Pending events are drained so that none runs against the disposed shell.
            while (display.readAndDispatch()) {
            }
            window.getShell().dispose();
        }

        // singletonList is used because List.of rejects a null element.
        assertEquals(Collections.singletonList(null), ids);
    }

    /** Once a tab restored on one collection has its collections, another database is searched in all of its collections, as in a new tab. */
    @Test
    void aRestoredSearchTabSearchesAllCollectionsOfAnotherDatabase() {
        List<String> scopes = new ArrayList<>();
        search("apple", false, tab -> {
            // farm gets an orders collection too, so keeping "orders" after the switch would be
            // possible and the check is meaningful.
            tab.getConnection().getDatabase("farm").getCollection("orders").insertOne(new Document("_id", 2));
            SearchTabType state = tab.saveState();
            state.put("database", "shop");
            // The saved state is narrowed to shop.orders before it is restored.
            state.put("collection", "orders");
            SearchTab restored = state.createTab(new TabContext("parent", tab.getParent()));
            waitFor(() -> restored.getConnection() != null);
            // The first combo is the database and the second is the collection, in widget order.
            List<Combo> combos = combos(restored);
            scopes.add(combos.get(0).getText() + "." + combos.get(1).getText());
            combos.get(0).select(combos.get(0).indexOf("farm"));
            // select does not fire Selection, so the event is sent to run the database change.
            combos.get(0).notifyListeners(SWT.Selection, new Event());
            scopes.add(combos.get(0).getText() + "." + combos.get(1).getText());
        });

        assertEquals(List.of("shop.orders", "farm.<all collections>"), scopes);
    }

    /**
     * A tab on one collection whose connection was disconnected in the tree is saved (it threw, out of
     * the event loop) and comes back on its collection.
     */
    @Test
    void aSearchTabOnACollectionIsSavedWithItsConnectionClosed() {
        List<String> scopes = new ArrayList<>();
        search("apple", false, tab -> {
            List<Combo> combos = combos(tab);
            combos.get(0).select(combos.get(0).indexOf("shop"));
            combos.get(0).notifyListeners(SWT.Selection, new Event());
            combos.get(1).select(combos.get(1).indexOf("orders"));
            // The tab is now scoped to shop.orders, the scope the restored tab must come back on.
            combos.get(1).notifyListeners(SWT.Selection, new Event());
            // The connection is closed before saveState, so the state is saved with the connection
            // closed.
            tab.getConnection().close();
            SearchTab restored = tab.saveState().createTab(new TabContext("parent", tab.getParent()));
            waitFor(() -> restored.getConnection() != null);
            scopes.add(combos(restored).get(0).getText() + "." + combos(restored).get(1).getText());
            // The restored tab's connection is closed here; the helper closes only the one it
            // opened.
            restored.getConnection().close();
        });

        assertEquals(List.of("shop.orders"), scopes);
    }

    /** Open in Collection Tab shows the match in the default view chosen in the preferences (Table View). */
    @Test
    void openInCollectionTabUsesTheDefaultView() {
        // The shared preference is saved first and put back in finally, so other tests see their
        // own default view.
        DefaultView before = AppPreferences.getInstance().getDefaultView();
        AppPreferences.getInstance().setDefaultView(DefaultView.TABLE);
        boolean[] table = new boolean[1];
        try {
            search("apple", false, tab -> {
                // The first match is selected so that the menu action has a row to open.
                tab.resultViewer.getTable().select(0);
                for (MenuItem item : tab.resultViewer.getTable().getMenu().getItems()) {
                    if ("Open in Collection Tab".equals(item.getText())) {
                        item.notifyListeners(SWT.Selection, new Event());
                    }
                }
                Control opened = tab.getTabFolder2().getSelection().getControl();
                // The opened tab must differ from the search tab and contain a ResultsView showing
                // its table view.
                table[0] = opened != tab && find((Composite) opened).isTableViewShown();
            });
        } finally {
            AppPreferences.getInstance().setDefaultView(before);
        }

        assertTrue(table[0]);
    }

    /**
     * Open in Collection Tab on a match of a search whose projection leaves out _id opens the
     * match's collection (it threw, out of the event loop).
     */
    @Test
    void openInCollectionTabOpensTheCollectionOfAMatchWithoutId() {
        List<String> opened = new ArrayList<>();
        search("apple pie", false, tab -> {
            // The advanced section is shown so that the Projection field exists to be filled.
            tab.setAdvancedVisible(true);
            // The projection leaves out _id, so the match row has no id to open by.
            textAfter(tab, "Projection").setText("{item: 1, _id: 0}");
            tab.toggleSearch();
            waitFor(tab.searchText::isEnabled);
            tab.resultViewer.getTable().select(0);
            for (MenuItem item : tab.resultViewer.getTable().getMenu().getItems()) {
                if ("Open in Collection Tab".equals(item.getText())) {
                    item.notifyListeners(SWT.Selection, new Event());
                }
            }
            // The selected tab's title is the collection name of the match.
            opened.add(tab.getTabFolder2().getSelection().getText());
        });

        assertEquals(List.of("orders"), opened);
    }

    /** The text field that follows the label of the given text. */
    private static Text textAfter(Composite parent, String label) {
        // Looks for a Label with the text whose next sibling is a Text, then searches inside child
        // composites depth-first; returns null when nothing matches.
        Control[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Label && label.equals(((Label) children[i]).getText()) && i + 1 < children.length
                    && children[i + 1] instanceof Text) {
                return (Text) children[i + 1];
            }
            Text found = children[i] instanceof Composite ? textAfter((Composite) children[i], label) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ResultsView find(Composite parent) {
        for (Control child : parent.getChildren()) {
            ResultsView found = child instanceof ResultsView ? (ResultsView) child
                    : child instanceof Composite ? find((Composite) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens the value search on a connection with two databases, runs a search of the text over
     * all of them and hands the tab to the check; returns the titles of the windows it opened.
     */
    private List<String> search(String text, boolean regex, Consumer<SearchTab> check) {
        MongoServer server = MongoLauncher.start(0);
        InetSocketAddress address = server.getLocalAddress();
        Connection2 config = new Connection2();
        config.setName("Value search server");
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        // The connection must be registered so that reloadConnections shows it in the tree and
        // selectConnection can pick it.
        ConnectionManager.getInstance().getConnections().put(config);
        OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1).append("item", "apple pie"));
        connection.getDatabase("farm").getCollection("trees").insertOne(new Document("_id", "t1").append("fruit", "apple"));
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<String> prompts = new ArrayList<>();
        try {
            // PaidEditions.run turns on the paid feature, and closeWhile closes the prompts and
            // returns their titles for the caller.
            PaidEditions.run(() -> prompts.addAll(PromptCloser.closeWhile(display, () -> {
                window.reloadConnections();
                window.selectConnection(connection);
                window.openValueSearch();
                SearchTab tab = (SearchTab) window.getTabManager().getActiveFolder().getSelection().getControl();
                tab.searchText.setText(text);
                button(tab, "RegEx").setSelection(regex);
                tab.toggleSearch();
                // The search field is disabled while a search runs, so waiting for it to be
                // enabled waits for the search to end.
                waitFor(tab.searchText::isEnabled);
                // The check runs while prompts are still being closed, so prompts opened by the
                // check are recorded too.
                check.accept(tab);
            })));
        } finally {
            // Events still pending are dispatched before the window is disposed.
            while (display.readAndDispatch()) {
            }
            window.getShell().dispose();
            connection.close();
            // The connection is unregistered so that later tests start from the same registry.
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdownNow();
        }
        return prompts;
    }

    /**
     * Depth-first search for the first Button with exactly this text; returns null when there is
     * none.
     */
    private static Button button(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            Button found = child instanceof Button && text.equals(((Button) child).getText()) ? (Button) child
                    : child instanceof Composite ? button((Composite) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Collects every Combo depth-first, in widget order, so index 0 is the first combo laid out.
     */
    private static List<Combo> combos(Composite parent) {
        List<Combo> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (child instanceof Combo) {
                found.add((Combo) child);
            } else if (child instanceof Composite) {
                found.addAll(combos((Composite) child));
            }
        }
        return found;
    }

    @Test
    void aSearchStartedRightAfterAStoppedOneFindsAllItsMatches() throws Exception {
        MongoServer server = new MongoServer(new de.bwaldvogel.mongo.backend.memory.MemoryBackend());
        InetSocketAddress address = server.bind();
        try (com.mongodb.client.MongoClient client = com.mongodb.client.MongoClients.create("mongodb://127.0.0.1:" + address.getPort())) {
            com.mongodb.client.MongoCollection<Document> fruit = client.getDatabase("farm").getCollection("fruit");
            List<Document> docs = new ArrayList<>();
            // 2000 documents are inserted, and the second search must return every one of them.
            for (int i = 0; i < 2000; i++) {
                docs.add(new Document("name", "apple " + i));
            }
            fruit.insertMany(docs);
            t3.utils.query.FindQuery query = t3.utils.query.FindQuery.forCollection((String) null, (String) null).setFilterAndProjectionJson("{}", "{}");
            app.utils.SearchRunner runner = new app.utils.SearchRunner();
            // The first run is over an empty list of collections and is stopped half a second
            // later. The second start must not be cut short by that stop.
            runner.start(List.of(), "apple", false, false, query, rows -> { }, () -> { }, app.utils.SearchMode.VALUE);
            Thread.sleep(500);
            runner.stop();
            List<Object> found = new ArrayList<>();
            // found::addAll collects each batch of rows that the runner hands over.
            runner.start(List.of(fruit), "apple", false, false, query, found::addAll, () -> { }, app.utils.SearchMode.VALUE);
            // The test waits until the runner reports that it is no longer running before
            // counting.
            waitFor(() -> !runner.isRunning());
            assertEquals(2000, found.size());
        } finally {
            server.shutdown();
        }
    }

    private void waitFor(BooleanSupplier condition) {
        // The wait gives up after 60 seconds without failing; the assertion that follows then
        // reports the failure.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                // The 20 ms timer wakes display.sleep even when no event arrives, so the condition
                // is checked again.
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }
}
