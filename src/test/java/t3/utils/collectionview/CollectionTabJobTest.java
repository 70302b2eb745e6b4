/*
 * Drives the collection tab through its real SWT widgets against an in-memory MongoDB server. Each
 * test seeds shop.orders with {_id: 1, qty: 10}; most build a main window, open the collection in
 * a paid edition and run queries, then send synthetic mouse, key, menu and selection events and
 * check both the widgets and what the server stores. Results and dialogs arrive through the event
 * loop, so helpers pump it for set times and answer or close dialogs from timer callbacks,
 * returning their titles. Preferences, editions and saved connections are process-wide, so tests
 * that change them set them back.
 */
package t3.utils.collectionview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.BsonString;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.eldanex.gui.DocumentTab;
import app.eldanex.gui.IndexHintComposite;
import app.utils.LicensedEdition;
import app.utils.PaidEditions;
import app.utils.docsview.LabelMode;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.history.SourceRegistry;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.fields.CommandId;
import t3.utils.keystore.KeyStore;
import t3.utils.preferences.AppPreferences;
import t3.utils.query.FindQuery;
import t3.utils.settings.DefaultView;
import t3.utils.state.TabContext;

/**
 * Opening a collection from the main window, and a find in a results tab: the collection tab is
 * not in the free edition, so both ask for the upgrade, and nothing is read. In a paid edition the
 * tab runs its queries: one that does not parse leaves it ready for the next, the last page, the
 * index hint of the query options, the table view, Edit Value of its values, and a connection locked
 * read-only. Run after a Disconnect connects again and shows the documents added meanwhile.
 */
class CollectionTabJobTest {

    private MongoServer server;
    private OpenConnection connection;
    /**
     * The default display is made on first use by the calling thread, so the tests run as its UI
     * thread and may call widgets directly; every window and timer here belongs to it.
     */
    private final Display display = Display.getDefault();

    @BeforeEach
    void start() {
        // A fresh server per test, bound to a free port that the connection config is set to.
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        // Many tests compare the stored first document with exactly this one, so a test that needs
        // more fields adds them itself.
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1).append("qty", 10));
    }

    @AfterEach
    void stop() {
        // The edition flag and the default view are shared state; the view is also saved, so the
        // stored preferences are back to the tree view as well.
        PaidEditions.set(false);
        AppPreferences.getInstance().setDefaultView(DefaultView.TREE);
        AppPreferences.getInstance().save();
        // A test that replaced the server leaves the new one in this field, so that one is stopped
        // here.
        server.shutdown();
    }

    /** Runs the action and closes (and returns the titles of) the dialogs that it opens. */
    private List<String> promptsDuring(Runnable action) {
        // closeWhile runs the action and closes each dialog it opens, handing back their titles;
        // an empty list means no dialog showed.
        List<String> prompts = PromptCloser.closeWhile(display, () -> action.run());
        return prompts;
    }

    @Test
    void openingACollectionAsksForTheUpgradeInTheFreeEdition() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        // The tab count before the open; an opened tab would show as one more afterwards.
        int tabs = folder.getTabs().length;
        // A one-element array lets the lambda hand the opened tab out; null means no tab was
        // opened.
        DocumentTab[] tab = new DocumentTab[1];

        List<String> prompts = promptsDuring(() -> tab[0] = window.openDocument(connection, "shop", "orders", "test"));

        assertNull(tab[0]);
        assertEquals(List.of("Upgrade to unlock"), prompts);
        assertEquals(tabs, folder.getTabs().length);
    }

    /** Opens the collection in a main window of a paid edition and runs the query in its tab. */
    private DocumentTab openAndRun(AppWindow window, String collection, String query) {
        // The paid edition is set first so openDocument opens the tab; the shell gets a fixed size
        // and is opened so widgets have real bounds for the clicks the tests compute.
        PaidEditions.set(true);
        window.getShell().setSize(1200, 800);
        window.getShell().open();
        DocumentTab[] tab = new DocumentTab[1];
        promptsDuring(() -> tab[0] = window.openDocument(connection, "shop", collection, "test"));
        // The first run must open no dialog, which also stops the test early if the collection did
        // not open.
        assertEquals(List.of(), run(tab[0], query));
        return tab[0];
    }

    /** Runs the query in the tab until its result is shown; returns the titles of the windows it opened. */
    private List<String> run(DocumentTab tab, String query) {
        return promptsDuring(() -> {
            // The result shows through the event loop, so the display is pumped for a second
            // before the dialog titles are returned.
            tab.runFind(query, "{}", "{}", 0, 0, false, null);
            pump(1000);
        });
    }

    private void pump(long millis) {
        // Dispatches events until the time is up. With the queue empty it sets a 20 ms timer
        // before sleeping, so sleep wakes at least that often and the deadline is checked; without
        // it, sleep could wait for an event long past the deadline.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    private void addOrders(int count) {
        // Starts at 2 because _id 1 is seeded, so count is both the highest _id and the total:
        // addOrders(8) leaves 8 documents with qty 10 to 80. The added ones also hold item and
        // note, which the seeded one lacks.
        for (int i = 2; i <= count; i++) {
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", i).append("qty", i * 10)
                    .append("item", "item" + i).append("note", "none"));
        }
    }

    @Test
    void aQueryThatDoesNotParseLeavesTheTabReadyToRunAgain() {
        addOrders(8);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");

            // The cut-off JSON gives a Parse Error dialog; the next run must open none. qty > 40
            // over 10, 20, ..., 80 leaves 50, 60, 70 and 80, four documents.
            assertEquals(List.of("Parse Error"), run(tab, "{qty: "));
            assertEquals(List.of(), run(tab, "{qty: {$gt: 40}}"));
            assertEquals(4, tab.getResultSet().getDocuments().size());
            // Run is enabled again after the failed run and the good one.
            assertTrue(tab.runItem.getEnabled());
        } finally {
            window.getShell().dispose();
        }
    }

    /** Once the query's result shows, the time label holds how long it took and counts no further. */
    @Test
    void theTimeLabelStopsWhenTheResultShows() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            // The time label is the first child of the timing composite.
            Label time = (Label) tab.getTiming().getChildren()[0];
            String shown = time.getText();

            // Two and a half seconds would change the text of a label that still counted.
            pump(2500);

            assertEquals(shown, time.getText());
        } finally {
            window.getShell().dispose();
        }
    }

    /** A query the server refuses stops the time label too. */
    @Test
    void theTimeLabelStopsWhenTheQueryFails() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            Label time = (Label) tab.getTiming().getChildren()[0];
            // $foo is no operator the server knows, so it refuses the query and an Error dialog
            // shows; the label is read after that.
            assertEquals(List.of("Error"), run(tab, "{$foo: 1}"));
            String shown = time.getText();

            pump(2500);

            assertEquals(shown, time.getText());
        } finally {
            window.getShell().dispose();
        }
    }

    @Test
    void theLastPageShowsTheLastDocuments() {
        // 120 documents in pages of 50: the first page shows 50, and the last shows 120 - 2 * 50 =
        // 20, starting at _id 101.
        addOrders(120);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            assertEquals(50, tab.getResultSet().getDocuments().size());

            // showLastPage is on AbstractCollectionTab, so the tab is cast; any dialogs are closed
            // and not checked.
            promptsDuring(() -> {
                ((AbstractCollectionTab) tab).showLastPage();
                pump(1000);
            });
            assertEquals(20, tab.getResultSet().getDocuments().size());
            assertEquals(101, tab.getResultSet().getDocuments().get(0).findChild("_id").getValue());
        } finally {
            window.getShell().dispose();
        }
    }

    @Test
    void theIndexHintOfTheQueryOptionsGoesWithTheFind() {
        // The server names an index on {qty: 1} qty_1, the name the hint below picks.
        connection.getDatabase("shop").getCollection("orders").createIndex(new Document("qty", 1));
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            // Shells open before the options dialog, so the timer can tell the new one.
            List<Shell> before = List.of(display.getShells());
            // Polls every 200 ms until a shell not in before shows, sets the hint in every hint
            // panel inside it and presses OK. It is queued before openDocumentOptions so that it
            // fires while the dialog is open and that call has not returned.
            Runnable chooseHint = new Runnable() {
                public void run() {
                    for (Shell dialog : display.getShells()) {
                        if (!before.contains(dialog)) {
                            for (IndexHintComposite hint : find(dialog, IndexHintComposite.class)) {
                                // Swallowing the failure lets the timer still reach OK, so the
                                // dialog closes.
                                try {
                                    hint.setHint(new BsonString("qty_1"));
                                } catch (Exception e) {
                                    // the assertion below tells
                                }
                            }
                            // notifyListeners hands Selection straight to OK's listeners, as a
                            // click would, without the operating system.
                            find(dialog, Button.class).stream().filter(b -> "OK".equals(b.getText())).forEach(b -> b.notifyListeners(SWT.Selection, new Event()));
                            return;
                        }
                    }
                    display.timerExec(200, this);
                }
            };
            display.timerExec(200, chooseHint);
            ((AbstractCollectionTab) tab).openDocumentOptions();

            assertEquals(List.of(), run(tab, "{qty: {$gt: 5}}"));
            // The hint of the query in the result set, read from its Optional, shows the option
            // went with the find.
            assertEquals(new BsonString("qty_1"), ((FindQuery) tab.getResultSet().getQuery()).getHint().orElse(null));
        } finally {
            window.getShell().dispose();
        }
    }

    /** The index names reloaded while a hint by name is on, in a hint panel without a query code callback (as the query options'). */
    @Test
    void theIndexNamesReloadWhileAHintByNameIsOn() throws Exception {
        Shell shell = new Shell(display);
        try {
            // The null argument leaves the panel without a query code callback, as the options
            // dialog builds it; the supplier gives the names the refresh reads.
            IndexHintComposite hint = new IndexHintComposite(shell, SWT.NONE, () -> List.of("_id_", "qty_1"), null);
            hint.setHint(new BsonString("qty_1"));
            // Reloading the names must not clear a hint that names one of them.
            hint.refreshIndexNames();
            assertEquals(new BsonString("qty_1"), hint.getHint().orElse(null));
        } finally {
            shell.dispose();
        }
    }

    /**
     * Duplicate Tab keeps the index hint of the query options, and Clear query drops it with the
     * other options.
     */
    @Test
    void duplicateTabKeepsTheIndexHintAndClearQueryDropsIt() {
        connection.getDatabase("shop").getCollection("orders").createIndex(new Document("qty", 1));
        // This tab must come from the connection tree, so a saved connection to the test server is
        // registered and the tree reloaded before opening.
        Connection2 config = autoRunServer();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            window.reloadConnections();
            DocumentTab tab = openFromTree(window);
            List<Shell> before = List.of(display.getShells());
            // Same polling as in the hint test: wait for the options dialog, set the hint, press
            // OK; it stops after one dialog.
            display.timerExec(200, new Runnable() {
                public void run() {
                    Shell dialog = Arrays.stream(display.getShells()).filter(s -> !before.contains(s)).findFirst().orElse(null);
                    if (dialog == null) {
                        display.timerExec(200, this);
                        return;
                    }
                    for (IndexHintComposite hint : find(dialog, IndexHintComposite.class)) {
                        try {
                            hint.setHint(new BsonString("qty_1"));
                        } catch (Exception e) {
                            // the assertion below tells
                        }
                    }
                    find(dialog, Button.class).stream().filter(b -> "OK".equals(b.getText())).forEach(b -> b.notifyListeners(SWT.Selection, new Event()));
                }
            });
            ((AbstractCollectionTab) tab).openDocumentOptions();
            // The tab menu is raised by a MenuDetect event at the centre of the tab button, given
            // in display coordinates as a right-click gives them.
            ContainerTabFolder folder = tab.getTabButton().getFolder();
            Rectangle bounds = tab.getTabButton().getBounds();
            Point at = folder.toDisplay(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
            Event detect = new Event();
            detect.x = at.x;
            detect.y = at.y;
            folder.notifyListeners(SWT.MenuDetect, detect);
            // Pop-up menus have no public list, so the shell's are read by reflection; of those
            // whose first item is &Close Tab, the last in the shell's list is taken.
            Menu menu = shellMenus(window.getShell()).stream().filter(m -> m.getItemCount() > 0 && "&Close Tab".equals(m.getItem(0).getText()))
                    .reduce((first, last) -> last).orElseThrow();
            // Duplicate Tab's dialogs, if any, are closed; the copy becomes the folder's selected
            // tab.
            promptsDuring(() -> Arrays.stream(menu.getItems()).filter(item -> "&Duplicate Tab".equals(item.getText())).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, new Event()));
            DocumentTab copy = (DocumentTab) folder.getSelection().getControl();

            // The copy's run uses the copied options, so the hint must be in its query.
            assertEquals(List.of(), run(copy, "{qty: {$gt: 5}}"));
            assertEquals(new BsonString("qty_1"), ((FindQuery) copy.getResultSet().getQuery()).getHint().orElse(null));
            // Clear query is found by its tooltip among the copy's toolbar items; after it the
            // next run must carry no hint.
            find(copy, ToolBar.class).stream().flatMap(bar -> Arrays.stream(bar.getItems()))
                    .filter(item -> "Clear query".equals(item.getToolTipText())).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, new Event());
            assertEquals(List.of(), run(copy, "{qty: {$gt: 5}}"));
            assertNull(((FindQuery) copy.getResultSet().getQuery()).getHint().orElse(null));
        } finally {
            window.getShell().dispose();
            // The saved connection is removed from the shared manager so later tests do not find
            // it in the tree.
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
        }
    }

    @Test
    void theTableViewShowsEveryDocumentAndKeepsItsColumnsInPlace() {
        addOrders(4);
        // The default view is chosen before the window is made; stop sets it back to the tree.
        AppPreferences.getInstance().setDefaultView(DefaultView.TABLE);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            window.getShell().forceActive();
            assertEquals(List.of(), run(tab, "{qty: {$gt: 10}}"));
            Table table = find(tab, Table.class).stream().filter(Table::isVisible).findFirst().get();
            // qty > 10 over 10, 20, 30, 40 leaves three rows, all of them shown.
            assertEquals(3, table.getItemCount());

            // the columns are laid out again while the pointer is right of the table
            int[] order = table.getColumnOrder();
            // The cursor goes 20 px right of the client area, then column 1 is widened; after the
            // layout that follows, the column order must be unchanged.
            Rectangle area = table.getClientArea();
            Point right = table.toDisplay(area.x + area.width + 20, area.y + 10);
            display.setCursorLocation(right);
            table.getColumn(1).setWidth(table.getColumn(1).getWidth() + 40);
            pump(300);
            assertArrayEquals(order, table.getColumnOrder());

            // a column dropped past the right edge goes to the end (as the table moves its columns)
            table.setColumnOrder(new int[] { 0, 2, 1, 3 });
            // With the cursor still right of the table, {0, 2, 1, 3} ends as {0, 1, 3, 2}: column
            // 2 goes last and the others keep their order.
            pump(300);
            assertArrayEquals(new int[] { 0, 1, 3, 2 }, table.getColumnOrder());
        } finally {
            window.getShell().dispose();
        }
    }

    @Test
    void theIdColumnMovedAwayFromTheFrontSnapsBackToTheArrangedOrder() {
        addOrders(4);
        AppPreferences.getInstance().setDefaultView(DefaultView.TABLE);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            window.getShell().forceActive();
            Table table = find(tab, Table.class).stream().filter(Table::isVisible).findFirst().get();
            Rectangle area = table.getClientArea();
            // Here the cursor is inside the table. The order {0, 2, 3, 1} is accepted; the next
            // one puts column 2 before column 0, the _id, and the tab puts {0, 2, 3, 1} back.
            display.setCursorLocation(table.toDisplay(area.x + 10, area.y + 10));
            table.setColumnOrder(new int[] { 0, 2, 3, 1 });
            pump(300);
            table.setColumnOrder(new int[] { 2, 0, 3, 1 });
            pump(300);
            assertArrayEquals(new int[] { 0, 2, 3, 1 }, table.getColumnOrder());
        } finally {
            window.getShell().dispose();
        }
    }

    /** In the table view of a connection locked read-only, Ctrl+N, Ctrl+J and Enter on a value change nothing. */
    @Test
    void theTableViewOfALockedConnectionTakesNoEditKeys() {
        // The lock is set on the settings of this connection, the one the tab is opened with.
        connection.getSettings().setReadOnlyLock(true);
        AppPreferences.getInstance().setDefaultView(DefaultView.TABLE);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            Table table = find(tab, Table.class).stream().filter(Table::isVisible).findFirst().get();
            // Row 0 is selected and a left MouseDown lands at the centre of its qty cell (column
            // 1), so the keys below act on that cell.
            table.setSelection(0);
            Rectangle qty = table.getItem(0).getBounds(1);
            Event click = new Event();
            click.button = 1;
            click.x = qty.x + qty.width / 2;
            click.y = qty.y + qty.height / 2;
            table.notifyListeners(SWT.MouseDown, click);

            List<String> prompts = promptsDuring(() -> {
                // Ctrl+N (MOD1 is Ctrl, or Command on macOS), Ctrl+J and Enter, each followed by a
                // short pump; none may open a dialog or change the stored document.
                for (int[] key : new int[][] { { 'n', SWT.MOD1 }, { 'j', SWT.MOD1 }, { SWT.CR, 0 } }) {
                    Event press = new Event();
                    press.keyCode = key[0];
                    press.stateMask = key[1];
                    table.notifyListeners(SWT.KeyDown, press);
                    pump(300);
                }
            });
            assertEquals(List.of(), prompts);
            assertEquals(new Document("_id", 1).append("qty", 10), connection.getDatabase("shop").getCollection("orders").find().first());
        } finally {
            window.getShell().dispose();
        }
    }

    /** Without the lock, Shift+Delete on a value of the table view removes that field from its document. */
    @Test
    void shiftDeleteInTheTableViewRemovesTheSelectedField() {
        AppPreferences.getInstance().setDefaultView(DefaultView.TABLE);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            // Column 1 is qty, so removing it leaves only _id.
            assertEquals(List.of(), shiftDeleteOn(openAndRun(window, "orders", "{}"), 1));
            assertEquals(new Document("_id", 1), connection.getDatabase("shop").getCollection("orders").find().first());
        } finally {
            window.getShell().dispose();
        }
    }

    /** Clicks the column's value of the first row of the table view and presses Shift+Delete; returns the titles of the windows it opened. */
    private List<String> shiftDeleteOn(DocumentTab tab, int column) {
        // Only the visible table counts; find returns every table in the tab.
        Table table = find(tab, Table.class).stream().filter(Table::isVisible).findFirst().get();
        table.setSelection(0);
        // The cell bounds give the click point, the centre of the column's cell in row 0.
        Rectangle cell = table.getItem(0).getBounds(column);
        Event click = new Event();
        click.button = 1;
        click.x = cell.x + cell.width / 2;
        click.y = cell.y + cell.height / 2;
        table.notifyListeners(SWT.MouseDown, click);
        Event press = new Event();
        // Shift+Delete is sent as keyCode DEL with the SHIFT mask.
        press.keyCode = SWT.DEL;
        press.stateMask = SWT.SHIFT;
        return promptsDuring(() -> {
            table.notifyListeners(SWT.KeyDown, press);
            pump(300);
        });
    }

    /** Shift+Delete on the _id column: the server's refusal shows, and the document stays as it was. */
    @Test
    void shiftDeleteOnTheIdShowsTheServersRefusal() {
        AppPreferences.getInstance().setDefaultView(DefaultView.TABLE);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            // Column 0 is _id, which the server does not let a field removal take, so a Failed to
            // remove field dialog shows and the document is unchanged.
            assertEquals(List.of("Failed to remove field"), shiftDeleteOn(openAndRun(window, "orders", "{}"), 0));
            assertEquals(new Document("_id", 1).append("qty", 10), connection.getDatabase("shop").getCollection("orders").find().first());
        } finally {
            window.getShell().dispose();
        }
    }

    /** A value clicked, edited in place and written with Enter keeps its cell: the next Enter edits that value, not the row's _id. */
    @Test
    void aValueEditedInPlaceKeepsItsCellForTheNextEnter() {
        AppPreferences.getInstance().setDefaultView(DefaultView.TABLE);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            Table table = find(openAndRun(window, "orders", "{}"), Table.class).stream().filter(Table::isVisible).findFirst().get();
            table.setSelection(0);
            Rectangle qty = table.getItem(0).getBounds(1);
            Event click = new Event();
            click.button = 1;
            click.x = qty.x + qty.width / 2;
            click.y = qty.y + qty.height / 2;
            table.notifyListeners(SWT.MouseDown, click);
            // The in-place editor is a Text inside the table; DefaultSelection on it stands for
            // Enter and writes 13.
            Text editor = find(table, Text.class).get(0);
            editor.setText("13");
            editor.notifyListeners(SWT.DefaultSelection, new Event());
            pump(300);

            Event enter = new Event();
            enter.keyCode = SWT.CR;
            // Enter opens the value prompt; it opens on 13 only if the focus is still the qty cell
            // and holds the value written, not the _id 1.
            assertEquals("13", answering("13", () -> table.notifyListeners(SWT.KeyDown, enter)));
        } finally {
            window.getShell().dispose();
        }
    }

    /** The visible table of the tab's table view. */
    private Table visibleTable(DocumentTab tab) {
        return find(tab, Table.class).stream().filter(Table::isVisible).findFirst().get();
    }

    /** Clicks the cell of the table as the mouse does. */
    private void clickCell(Table table, int row, int column) {
        table.setSelection(row);
        Rectangle cell = table.getItem(row).getBounds(column);
        Event click = new Event();
        click.button = 1;
        click.x = cell.x + cell.width / 2;
        click.y = cell.y + cell.height / 2;
        table.notifyListeners(SWT.MouseDown, click);
    }

    /** Double-clicks the array's cell in the table view and returns the table of its elements that shows. */
    private Table stepIntoTags(DocumentTab tab) {
        // The empty filter matches the only document, which gets tags [a, b] as its third field;
        // the run reloads it so the table has a tags column, column 2.
        connection.getDatabase("shop").getCollection("orders").updateOne(new Document(), new Document("$set", new Document("tags", List.of("a", "b"))));
        assertEquals(List.of(), run(tab, "{}"));
        clickCell(visibleTable(tab), 0, 2);
        // The double-click on the selected tags cell steps into the array; the visible table is
        // looked up again because the element table now shows.
        visibleTable(tab).notifyListeners(SWT.MouseDoubleClick, new Event());
        pump(300);
        return visibleTable(tab);
    }

    /** An element of an array stepped into is edited in place (no editor opened on the path of a nested value). */
    @Test
    void anArrayElementSteppedIntoIsEditedInPlace() {
        AppPreferences.getInstance().setDefaultView(DefaultView.TABLE);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            Table elements = stepIntoTags(openAndRun(window, "orders", "{}"));
            // Row 1 is element b and column 1 its value; it is replaced in place with c.
            clickCell(elements, 1, 1);
            Text editor = find(elements, Text.class).stream().filter(Text::isVisible).findFirst().orElseThrow();
            editor.setText("c");
            editor.notifyListeners(SWT.DefaultSelection, new Event());
            pump(300);

            // The server holds [a, c]: the element was written inside its array.
            assertEquals(List.of("a", "c"), connection.getDatabase("shop").getCollection("orders").find().first().get("tags"));
        } finally {
            window.getShell().dispose();
        }
    }

    /** Ctrl+N on an element of an array stepped into adds a value to the array (it added a field into the array, which the server refused). */
    @Test
    void ctrlNOnAnArrayElementAddsAValueToItsArray() {
        AppPreferences.getInstance().setDefaultView(DefaultView.TABLE);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            Table elements = stepIntoTags(openAndRun(window, "orders", "{}"));
            // Ctrl+N on element a opens the value prompt; answers are JSON, so "c" is the string
            // c, added at the end.
            clickCell(elements, 0, 1);
            Event press = new Event();
            press.keyCode = 'n';
            press.stateMask = SWT.MOD1;

            // An empty list means the prompt was the only dialog that showed.
            assertEquals(List.of(), answeringThenClosing(() -> elements.notifyListeners(SWT.KeyDown, press), "\"c\""));
            assertEquals(List.of("a", "b", "c"), connection.getDatabase("shop").getCollection("orders").find().first().get("tags"));
        } finally {
            window.getShell().dispose();
        }
    }

    /** An embedded document steps in as an array does; Ctrl+N in an array, Add Field and Rename Field in a document stepped into show at once (the old elements and columns stayed until a new run). */
    @Test
    void editsInADocumentOrArraySteppedIntoShowAtOnce() {
        AppPreferences.getInstance().setDefaultView(DefaultView.TABLE);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            Table elements = stepIntoTags(tab);
            clickCell(elements, 0, 1);
            Event press = new Event();
            press.keyCode = 'n';
            press.stateMask = SWT.MOD1;
            assertEquals(List.of(), answeringThenClosing(() -> elements.notifyListeners(SWT.KeyDown, press), "\"c\""));
            // The element table shows all three elements without a new run.
            assertEquals(3, visibleTable(tab).getItemCount());

            // dims becomes the fourth field, column 3; stepping in shows a table with columns w
            // and h.
            connection.getDatabase("shop").getCollection("orders").updateOne(new Document(), new Document("$set", new Document("dims", new Document("w", 3).append("h", 4))));
            assertEquals(List.of(), run(tab, "{}"));
            clickCell(visibleTable(tab), 0, 3);
            visibleTable(tab).notifyListeners(SWT.MouseDoubleClick, new Event());
            pump(300);
            // The Document menu of the menu bar, found by its text with the mnemonic.
            Menu document = Arrays.stream(window.getShell().getMenuBar().getItems())
                    .filter(item -> item.getText().equals("&Document")).findFirst().get().getMenu();
            // Each entry is a menu text prefix, then its answers: Add Field asks a name and a
            // value (d, 5), Rename Field a new name (width). Cell 0, 0 is w, so w is the field
            // renamed.
            for (String[] edit : new String[][] { { "&Add Field", "d", "5" }, { "&Rename Field", "width" } }) {
                clickCell(visibleTable(tab), 0, 0);
                // A Show event lets the menu set its entries for the current selection before one
                // is picked.
                document.notifyListeners(SWT.Show, new Event());
                MenuItem entry = Arrays.stream(document.getItems()).filter(item -> item.getText().startsWith(edit[0])).findFirst().get();
                assertEquals(List.of(), answeringThenClosing(() -> entry.notifyListeners(SWT.Selection, new Event()), Arrays.copyOfRange(edit, 1, edit.length)));
            }
            // After both edits: w renamed to width in place, h, and the added d at the end.
            assertEquals(List.of("width", "h", "d"), Arrays.stream(visibleTable(tab).getColumns()).map(column -> column.getText()).toList());
        } finally {
            window.getShell().dispose();
        }
    }

    /** The table view shows as many columns at once as the preferences say (it showed the page size of documents). */
    @Test
    void theTableViewShowsThePreferencesNumberOfColumnsAtOnce() {
        addOrders(2);
        AppPreferences.getInstance().setDefaultView(DefaultView.TABLE);
        // At most two columns; the second document has four fields (_id, qty, item, note), so two
        // show and the other two fold into one column that counts them.
        AppPreferences.getInstance().setMaxColumns(2);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            Table table = visibleTable(openAndRun(window, "orders", "{}"));

            assertEquals(List.of("_id", "qty", "(2 more...)"), Arrays.stream(table.getColumns()).map(column -> column.getText()).toList());
        } finally {
            // Set back to 100 for later tests.
            AppPreferences.getInstance().setMaxColumns(100);
            window.getShell().dispose();
        }
    }

    /** The table view shows a date in the preferences' time zone, as the tree view does (it showed ISODate in UTC). */
    @Test
    void theTableViewShowsADateInThePreferencesTimeZone() {
        // The epoch, midnight UTC on 1970-01-01, goes in as the field at, the third column.
        connection.getDatabase("shop").getCollection("orders").updateOne(new Document(), new Document("$set", new Document("at", new java.util.Date(0L))));
        AppPreferences.getInstance().setDefaultView(DefaultView.TABLE);
        // At +05:30 the epoch reads 05:30 the same day, with the offset written out.
        AppPreferences.getInstance().setTimeZone("+05:30");
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            Table table = visibleTable(openAndRun(window, "orders", "{}"));

            assertEquals("1970-01-01T05:30:00.000+05:30", table.getItem(0).getText(2));
        } finally {
            AppPreferences.getInstance().setTimeZone("Local Time Zone");
            window.getShell().dispose();
        }
    }

    /** The tree view shows as many child nodes of an expanded node as the preferences say, then the pager row (it showed 100). */
    @Test
    void theTreeViewShowsThePreferencesNumberOfChildNodes() {
        // Five elements, three child nodes per page: item 2 of the first document is tags, showing
        // three elements and the pager row, four rows; the failure message is the fourth row's
        // text.
        connection.getDatabase("shop").getCollection("orders").updateOne(new Document(), new Document("$set", new Document("tags", List.of(1, 2, 3, 4, 5))));
        AppPreferences.getInstance().setChildNodesCount(3);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            ((AbstractCollectionTab) tab).getViewer().expandAll();
            Tree tree = find(tab, Tree.class).stream().filter(Tree::isVisible).findFirst().get();

            assertEquals(4, tree.getItem(0).getItem(2).getItemCount(), tree.getItem(0).getItem(2).getItem(3).getText());
        } finally {
            AppPreferences.getInstance().setChildNodesCount(100);
            window.getShell().dispose();
        }
    }

    /** The row after the shown child nodes reads as more, and opening it shows the next page, until all are shown (it read NodePager@ and opened nothing). */
    @Test
    void openingTheMoreRowShowsTheNextChildNodes() {
        // Seven elements, three per page: first 3 plus the more row. Opening it adds 3, 6 plus the
        // row, 7; opening it again adds the last one and the row goes, 7 again.
        connection.getDatabase("shop").getCollection("orders").updateOne(new Document(), new Document("$set", new Document("tags", List.of(1, 2, 3, 4, 5, 6, 7))));
        AppPreferences.getInstance().setChildNodesCount(3);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            ((AbstractCollectionTab) tab).getViewer().expandAll();
            TreeItem tags = find(tab, Tree.class).stream().filter(Tree::isVisible).findFirst().get().getItem(0).getItem(2);
            for (int count : new int[] { 7, 7 }) {
                TreeItem more = tags.getItem(tags.getItemCount() - 1);
                // The more row must carry its own text, not an object's default string.
                assertFalse(more.getText().contains("NodePager"), more.getText());
                Event enter = new Event();
                // DefaultSelection on the tree with item set stands for Enter or a double-click on
                // that row.
                enter.item = more;
                more.getParent().notifyListeners(SWT.DefaultSelection, enter);
                pump(100);
                assertEquals(count, tags.getItemCount());
            }
            // Row 6 is the seventh element; column 1 holds its value.
            assertEquals("7", tags.getItem(6).getText(1));
        } finally {
            AppPreferences.getInstance().setChildNodesCount(100);
            window.getShell().dispose();
        }
    }

    /** The tree view shows the keys in the preferences' default order, alphabetical here (it kept the documents' order). */
    @Test
    void theTreeViewShowsTheKeysInThePreferencesDefaultOrder() {
        // The second document has _id, qty, item and note; sorted, _id comes first because _ sorts
        // before lower-case letters.
        addOrders(2);
        AppPreferences.getInstance().setSortKeysAlphabetically(true);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            ((AbstractCollectionTab) tab).getViewer().expandAll();
            Tree tree = find(tab, Tree.class).stream().filter(Tree::isVisible).findFirst().get();

            // Item 1 of the tree is the second document, expanded by expandAll.
            assertEquals(List.of("_id", "item", "note", "qty"), Arrays.stream(tree.getItem(1).getItems()).map(item -> item.getText()).toList());
        } finally {
            AppPreferences.getInstance().setSortKeysAlphabetically(false);
            window.getShell().dispose();
        }
    }

    /** The table view shows the columns in the preferences' default key order, alphabetical here (it kept the documents' order). */
    @Test
    void theTableViewShowsTheColumnsInThePreferencesDefaultOrder() {
        addOrders(2);
        AppPreferences.getInstance().setDefaultView(DefaultView.TABLE);
        AppPreferences.getInstance().setSortKeysAlphabetically(true);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            Table table = visibleTable(openAndRun(window, "orders", "{}"));

            assertEquals(List.of("_id", "item", "note", "qty"), Arrays.stream(table.getColumns()).map(column -> column.getText()).toList());
        } finally {
            AppPreferences.getInstance().setSortKeysAlphabetically(false);
            window.getShell().dispose();
        }
    }

    /** Under the alphabetical key order an array keeps its elements' order, while an embedded document's fields go by name (the elements went 0, 1, 10, 11, 2...). */
    @Test
    void theAlphabeticalKeyOrderKeepsAnArraysElementOrder() {
        // vals holds 0 to 11 and sub has b before a. Sorted, the top fields go _id, qty, sub,
        // vals, so item 2 is sub and item 3 is vals.
        connection.getDatabase("shop").getCollection("orders").updateOne(new Document(), new Document("$set",
                new Document("vals", List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11)).append("sub", new Document("b", 1).append("a", 2))));
        AppPreferences.getInstance().setSortKeysAlphabetically(true);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            ((AbstractCollectionTab) tab).getViewer().expandAll();
            TreeItem document = find(tab, Tree.class).stream().filter(Tree::isVisible).findFirst().get().getItem(0);

            assertEquals(List.of("a", "b"), Arrays.stream(document.getItem(2).getItems()).map(item -> item.getText()).toList());
            // The element order must stay numeric; ordering the indexes as text would give 0, 1,
            // 10, 11, 2 and so on.
            assertEquals(List.of("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"),
                    Arrays.stream(document.getItem(3).getItems()).map(item -> item.getText(1)).toList());
        } finally {
            AppPreferences.getInstance().setSortKeysAlphabetically(false);
            window.getShell().dispose();
        }
    }

    /** Tree view options > Show field paths labels the fields with their paths and keeps each document's label (the document rows went blank). */
    @Test
    void showFieldPathsKeepsTheDocumentsLabel() {
        connection.getDatabase("shop").getCollection("orders").updateOne(new Document(), new Document("$set", new Document("sub", new Document("a", 2))));
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            // FIELD_PATH labels each nested field with its dotted path.
            tab.setLabelMode(LabelMode.FIELD_PATH);
            ((AbstractCollectionTab) tab).getViewer().expandAll();
            TreeItem document = find(tab, Tree.class).stream().filter(Tree::isVisible).findFirst().get().getItem(0);

            // The document row keeps its number and _id; sub, item 2, labels its child a as sub.a.
            assertEquals("(1) {_id : 1}", document.getText(0));
            assertEquals("sub.a", document.getItem(2).getItem(0).getText(0));
        } finally {
            window.getShell().dispose();
        }
    }

    /** A query set as the collection's default query is in the query bar of the collection opened again, and runs (it opened with an empty query). */
    @Test
    void theDefaultQueryIsLoadedWhenTheCollectionIsOpened() {
        addOrders(8);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        // The tab is opened before the try because the finally needs it to clear the default
        // query.
        DocumentTab tab = openAndRun(window, "orders", "{qty: {$gt: 40}}");
        // The finally clears the stored default query, which would otherwise load into every later
        // opening of shop.orders.
        try {
            ((AbstractCollectionTab) tab).saveDefaultQuery();
            // After saveDefaultQuery the collection is opened again in the same window; the new
            // tab must load the stored query and run it within the pumped second.
            DocumentTab[] reopened = new DocumentTab[1];
            promptsDuring(() -> {
                reopened[0] = window.openDocument(connection, "shop", "orders", "test");
                pump(1000);
            });

            assertEquals("{qty: {$gt: 40}}", reopened[0].getQueryBase());
            // Four of the eight documents have qty over 40.
            assertEquals(4, reopened[0].getResultSet().getDocuments().size());
        } finally {
            ((AbstractCollectionTab) tab).clearDefaultQuery();
            window.getShell().dispose();
        }
    }

    /** A collection tab opened while the preferences show the database in collection tabs is titled with both (it showed the collection alone). */
    @Test
    void aCollectionTabShowsItsDatabaseAsThePreferencesSay() {
        // The preference is saved before the window and tab are made; the finally sets the flag
        // back.
        AppPreferences.getInstance().setAlwaysShowDatabaseInTabs(true);
        AppPreferences.getInstance().save();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");

            // The tab button reads database.collection.
            assertEquals("shop.orders", tab.getTabButton().getText());
        } finally {
            AppPreferences.getInstance().setAlwaysShowDatabaseInTabs(false);
            window.getShell().dispose();
        }
    }

    /** The query history keeps as many queries as the preferences say, 100 by default (it kept 20, a count no page sets). */
    @Test
    void theQueryHistoryKeepsThePreferencesNumberOfQueries() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            // 21 different queries, one more than 20, with a short pump after each run; the query
            // store must then hold over 20 entries.
            for (int i = 0; i < 21; i++) {
                tab.runFind("{qty: " + i + "}", "{}", "{}", 0, 0, false, null);
                pump(50);
            }

            // The store's size is the failure message.
            assertTrue(QueryBookmarkStore.getInstance().getItems().size() > 20, "" + QueryBookmarkStore.getInstance().getItems().size());
        } finally {
            window.getShell().dispose();
        }
    }

    /**
     * Enter on a value of the table view and Edit Value of the tree view's menu show
     * the value as JSON and write the edit back with its type: a number, an embedded document and
     * an array, and then a field inside what was written. The table shows the value written.
     */
    @Test
    void editValueWritesNumbersDocumentsAndArraysBackAsThemselves() {
        // _id 1 gets dims and tags, so its fields run _id, qty, dims, tags; the tree paths below
        // count on that order.
        connection.getDatabase("shop").getCollection("orders").updateOne(new Document("_id", 1), new Document("$set",
                new Document("dims", new Document("w", 2).append("h", 3)).append("tags", List.of("a", "b"))));
        AppPreferences.getInstance().setDefaultView(DefaultView.TABLE);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            Table table = find(tab, Table.class).stream().filter(Table::isVisible).findFirst().get();
            List<String> shown = new ArrayList<>();
            // Each pair is a column name and the JSON typed into its prompt.
            for (String[] edit : new String[][] { { "qty", "13" }, { "dims", "{\"w\": 5, \"h\": 3}" } }) {
                // the _id cell opens no editor of its own; the arrow keys move to the value
                table.setSelection(0);
                // A MouseDown at the centre of the _id cell puts the focus on row 0, column 0.
                Rectangle id = table.getItem(0).getBounds(0);
                Event click = new Event();
                click.button = 1;
                click.x = id.x + id.width / 2;
                click.y = id.y + id.height / 2;
                table.notifyListeners(SWT.MouseDown, click);
                // Right arrow moves one column per press until the focused column's header is the
                // field: one press for qty, two for dims.
                for (int i = 0; !table.getColumn(i).getText().equals(edit[0]); i++) {
                    Event right = new Event();
                    right.keyCode = SWT.ARROW_RIGHT;
                    table.notifyListeners(SWT.KeyDown, right);
                }
                Event enter = new Event();
                enter.keyCode = SWT.CR;
                // answering returns the text the prompt opened with, the old value as JSON: 10,
                // then the dims document.
                shown.add(answering(edit[1], () -> table.notifyListeners(SWT.KeyDown, enter)));
            }
            // the written value shows once the write's refresh is in
            for (long end = System.currentTimeMillis() + 60000; !"13".equals(table.getItem(0).getText(1)) && System.currentTimeMillis() < end;) {
                // Polls for at most 60 seconds until row 0 shows qty as 13.
                pump(20);
            }
            assertEquals("13", table.getItem(0).getText(1));

            ((AbstractCollectionTab) tab).showTreeView();
            // After the switch to the tree view the tree and its context menu are looked up.
            Tree tree = find(tab, Tree.class).stream().filter(Tree::isVisible).findFirst().get();
            Menu menu = tree.getMenu();
            // then a field inside the array written, in the document that holds it
            for (String[] edit : new String[][] { { "3", "[\"a\", \"b\", {\"c\": 1}]" }, { "3.2.0", "2" } }) {
                ((AbstractCollectionTab) tab).getViewer().expandAll();
                // Each path is dot-separated item indexes from the first document: 3 is tags;
                // 3.2.0 is element 2 of tags, the {c: 1} just written, and its field 0, c, set to
                // 2.
                TreeItem item = tree.getItem(0);
                // split takes a regex, so the dot is escaped; a bare . would match every
                // character.
                for (String index : edit[0].split("\\.")) {
                    item = item.getItem(Integer.parseInt(index));
                }
                tree.setSelection(item);
                tree.notifyListeners(SWT.Selection, new Event());
                menu.notifyListeners(SWT.Show, new Event());
                shown.add(answering(edit[1], () -> Arrays.stream(menu.getItems())
                        .filter(entry -> entry.getText().equals("Edit Value")).findFirst().get()
                        .notifyListeners(SWT.Selection, new Event())));
            }

            // The prompts showed the old values: 10, the dims document, the tags array and c's 1;
            // the stored document has every edit, each with its type.
            assertEquals(List.of("10", "{\"w\": 2, \"h\": 3}", "[\"a\", \"b\"]", "1"), shown);
            assertEquals(new Document("_id", 1).append("qty", 13).append("dims", new Document("w", 5).append("h", 3))
                    .append("tags", List.of("a", "b", new Document("c", 2))),
                    connection.getDatabase("shop").getCollection("orders").find().first());
            // dims, item 2 of the document, shows as an embedded document of two fields.
            assertEquals("{ 2 fields }", tree.getItem(0).getItem(2).getText(1));
        } finally {
            window.getShell().dispose();
        }
    }

    /**
     * Edit Value typed as a value of another type (a number made text, an embedded document made a
     * number) shows the value and its type as a new run of the query does.
     */
    @Test
    void aValueEditedToAnotherTypeShowsAsANewRunShowsIt() {
        connection.getDatabase("shop").getCollection("orders").updateOne(new Document("_id", 1),
                new Document("$set", new Document("dims", new Document("w", 2))));
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            // The tree view, the default here.
            AbstractCollectionTab tab = (AbstractCollectionTab) openAndRun(window, "orders", "{}");
            Tree tree = tab.getViewer().getTree();
            Menu menu = tree.getMenu();
            // qty (item 1) becomes the string ten; dims (item 2) becomes the number 5.
            for (String[] edit : new String[][] { { "1", "\"ten\"" }, { "2", "5" } }) {
                tab.getViewer().expandAll();
                tree.setSelection(tree.getItem(0).getItem(Integer.parseInt(edit[0])));
                tree.notifyListeners(SWT.Selection, new Event());
                menu.notifyListeners(SWT.Show, new Event());
                answering(edit[1], () -> Arrays.stream(menu.getItems()).filter(entry -> entry.getText().equals("Edit Value"))
                        .findFirst().get().notifyListeners(SWT.Selection, new Event()));
            }
            List<String> shown = new ArrayList<>();
            List<String> rerun = new ArrayList<>();
            // Two passes: shown takes each field's three columns after the edits, then the query
            // runs again and rerun takes them from the fresh result; they must match.
            for (List<String> rows : List.of(shown, rerun)) {
                tab.getViewer().expandAll();
                for (TreeItem field : tree.getItem(0).getItems()) {
                    rows.add(field.getText(0) + " " + field.getText(1) + " " + field.getText(2));
                }
                // An identity check, so the run comes only after the first pass; the tree is
                // fetched again in case the run replaced it.
                if (rows == shown) {
                    assertEquals(List.of(), run((DocumentTab) tab, "{}"));
                    tree = tab.getViewer().getTree();
                }
            }

            assertEquals(rerun, shown);
        } finally {
            window.getShell().dispose();
        }
    }

    /** Renaming _id, which the server refuses, shows the refusal and leaves the document (it ended the program). */
    @Test
    void aRenameTheServerRefusesShowsItsError() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            AbstractCollectionTab tab = (AbstractCollectionTab) openAndRun(window, "orders", "{}");
            tab.getViewer().expandAll();
            Tree tree = tab.getViewer().getTree();
            // Item 0 of the first document is _id; renaming it to key is refused by the server.
            tree.setSelection(tree.getItem(0).getItem(0));
            tree.notifyListeners(SWT.Selection, new Event());
            Menu menu = tree.getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            MenuItem rename = Arrays.stream(menu.getItems()).filter(item -> "Rename Field".equals(item.getText())).findFirst().orElseThrow();

            assertEquals(List.of("Failed to rename field"), answeringThenClosing(() -> rename.notifyListeners(SWT.Selection, new Event()), "key"));
            // The document is as seeded.
            assertEquals(new Document("_id", 1).append("qty", 10), connection.getDatabase("shop").getCollection("orders").find().first());
        } finally {
            window.getShell().dispose();
        }
    }

    /** Document > Add Element... on an array element adds the typed value to its array. */
    @Test
    void addElementOnAnArrayElementAddsTheValueToItsArray() {
        connection.getDatabase("shop").getCollection("orders").updateOne(new Document(), new Document("$set", new Document("tags", List.of("a"))));
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            AbstractCollectionTab tab = (AbstractCollectionTab) openAndRun(window, "orders", "{}");
            Tree tree = tab.getViewer().getTree();
            Menu document = Arrays.stream(window.getShell().getMenuBar().getItems())
                    .filter(item -> item.getText().equals("&Document")).findFirst().get().getMenu();
            tab.getViewer().expandAll();
            // Item 2 is tags and its item 0 the only element, a; the entry with the &Add Element
            // prefix adds "b" to the array.
            tree.setSelection(tree.getItem(0).getItem(2).getItem(0));
            tree.notifyListeners(SWT.Selection, new Event());
            document.notifyListeners(SWT.Show, new Event());

            assertEquals(List.of(), answeringThenClosing(() -> Arrays.stream(document.getItems())
                    .filter(entry -> entry.getText().startsWith("&Add Element")).findFirst().get().notifyListeners(SWT.Selection, new Event()), "\"b\""));
            assertEquals(new Document("_id", 1).append("qty", 10).append("tags", List.of("a", "b")),
                    connection.getDatabase("shop").getCollection("orders").find().first());
        } finally {
            window.getShell().dispose();
        }
    }

    /** Add Field named _id and Document > Add New Value on an array the collection has made a number since, which the server refuses, show the refusal (they ended the program). */
    @Test
    void anAddFieldOrInsertValueTheServerRefusesShowsItsError() {
        connection.getDatabase("shop").getCollection("orders").updateOne(new Document(), new Document("$set", new Document("tags", List.of(1))));
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            AbstractCollectionTab tab = (AbstractCollectionTab) openAndRun(window, "orders", "{}");
            Tree tree = tab.getViewer().getTree();
            Menu document = Arrays.stream(window.getShell().getMenuBar().getItems())
                    .filter(item -> item.getText().equals("&Document")).findFirst().get().getMenu();

            // Add Field asks a name and then a value, _id and 2; the server refuses that change of
            // _id.
            assertEquals(List.of("Failed to add field"), answeringThenClosing(() -> runMenuEntry(tree, "Add Field"), "_id", "2"));
            // tags becomes a number outside the tab, so the tree still shows an array; inserting a
            // value into it is refused.
            connection.getDatabase("shop").getCollection("orders").updateOne(new Document(), new Document("$set", new Document("tags", 5)));
            tab.getViewer().expandAll();
            tree.setSelection(tree.getItem(0).getItem(2));
            tree.notifyListeners(SWT.Selection, new Event());
            document.notifyListeners(SWT.Show, new Event());
            assertEquals(List.of("Failed to insert value"), answeringThenClosing(() -> Arrays.stream(document.getItems())
                    .filter(entry -> entry.getText().startsWith("Add N&ew Value")).findFirst().get().notifyListeners(SWT.Selection, new Event()), "1"));
            // Only the direct update took effect: tags is 5.
            assertEquals(new Document("_id", 1).append("qty", 10).append("tags", 5), connection.getDatabase("shop").getCollection("orders").find().first());
        } finally {
            window.getShell().dispose();
        }
    }

    /** Document > Add New Value... is offered on an array, not on a document, and adds the typed value to the array (on a document it pushed to a field named ""). */
    @Test
    void addNewValueIsOfferedOnAnArrayAndAddsTheValueToIt() {
        connection.getDatabase("shop").getCollection("orders").updateOne(new Document(), new Document("$set", new Document("tags", List.of("a"))));
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            AbstractCollectionTab tab = (AbstractCollectionTab) openAndRun(window, "orders", "{}");
            Tree tree = tab.getViewer().getTree();
            Menu document = Arrays.stream(window.getShell().getMenuBar().getItems())
                    .filter(item -> item.getText().equals("&Document")).findFirst().get().getMenu();
            tab.getViewer().expandAll();
            List<String> offered = new ArrayList<>();
            // The document row and the tags row are selected in turn; the names of the rows for
            // which Add N&ew Value is enabled are kept.
            for (TreeItem item : new TreeItem[] { tree.getItem(0), tree.getItem(0).getItem(2) }) {
                tree.setSelection(item);
                tree.notifyListeners(SWT.Selection, new Event());
                document.notifyListeners(SWT.Show, new Event());
                Arrays.stream(document.getItems()).filter(entry -> entry.getEnabled() && entry.getText().startsWith("Add N&ew Value"))
                        .forEach(entry -> offered.add(item.getText(0)));
            }
            assertEquals(List.of("tags"), offered);
            // The last selection is tags, so the entry adds "b" to that array.
            answering("\"b\"", () -> Arrays.stream(document.getItems()).filter(entry -> entry.getText().startsWith("Add N&ew Value"))
                    .findFirst().get().notifyListeners(SWT.Selection, new Event()));

            assertEquals(new Document("_id", 1).append("qty", 10).append("tags", List.of("a", "b")),
                    connection.getDatabase("shop").getCollection("orders").find().first());
        } finally {
            window.getShell().dispose();
        }
    }

    /** Update Documents... and Remove Documents... with JSON that does not parse show the error and change nothing (they ended the program). */
    @Test
    void anUpdateOrRemoveThatDoesNotParseShowsItsError() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            Tree tree = find(openAndRun(window, "orders", "{}"), Tree.class).stream().filter(Tree::isVisible).findFirst().get();

            // Both answers are cut-off JSON; each action ends in an error dialog titled after it,
            // and nothing is written.
            assertEquals(List.of("Update documents"), answeringThenClosing(() -> runMenuEntry(tree, "Update Documents..."), "{\"$set\": {"));
            assertEquals(List.of("Remove documents"), answeringThenClosing(() -> runMenuEntry(tree, "Remove Documents..."), "{\"qty\": "));
            assertEquals(new Document("_id", 1).append("qty", 10), connection.getDatabase("shop").getCollection("orders").find().first());
        } finally {
            window.getShell().dispose();
        }
    }

    /** Runs the action, typing the answers into the prompts that it opens and closing the windows opened after them; returns their titles. */
    private List<String> answeringThenClosing(Runnable action, String... answer) {
        // A growable copy: each shell handled is added, so the timer answers or closes it only
        // once.
        List<Shell> before = new ArrayList<>(List.of(display.getShells()));
        List<String> titles = new ArrayList<>();
        // Answers go to prompts in the order they appear, one per prompt.
        List<String> answers = new ArrayList<>(List.of(answer));
        Runnable type = new Runnable() {
            public void run() {
                // The timer sets itself again first, so it keeps polling every 200 ms until the
                // finally cancels it.
                display.timerExec(200, this);
                for (Shell shell : display.getShells()) {
                    // Only visible shells not yet handled; while answers last, the shell's first
                    // Text gets the next one and OK is pressed.
                    if (!before.contains(shell) && !shell.isDisposed() && shell.isVisible()) {
                        before.add(shell);
                        if (!answers.isEmpty()) {
                            find(shell, Text.class).get(0).setText(answers.remove(0));
                            find(shell, Button.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get()
                                    .notifyListeners(SWT.Selection, new Event());
                        } else {
                            // Once the answers are used, each further window is recorded by title
                            // and closed through asyncExec, after this pass over the shells ends.
                            titles.add(shell.getText());
                            display.asyncExec(shell::close);
                        }
                    }
                }
            }
        };
        display.timerExec(200, type);
        try {
            action.run();
            pump(300);
        } finally {
            // A delay of -1 cancels the pending timer, so it cannot act in a later test.
            display.timerExec(-1, type);
        }
        return titles;
    }

    /** Runs the action, typing the answer into the prompt that it opens; returns the text that the prompt showed. */
    private String answering(String answer, Runnable action) {
        // Only the first new prompt is answered: shown[0] is set then, and later shells are passed
        // by.
        List<Shell> before = List.of(display.getShells());
        String[] shown = new String[1];
        Runnable type = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell prompt : display.getShells()) {
                    if (!before.contains(prompt) && !prompt.isDisposed() && shown[0] == null) {
                        Text text = find(prompt, Text.class).get(0);
                        // The prompt's text is read before the answer replaces it; that is the
                        // value returned.
                        shown[0] = text.getText();
                        text.setText(answer);
                        find(prompt, Button.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get()
                                .notifyListeners(SWT.Selection, new Event());
                    }
                }
            }
        };
        display.timerExec(200, type);
        try {
            action.run();
            pump(300);
        } finally {
            display.timerExec(-1, type);
        }
        return shown[0];
    }

    /** Right-clicking a document of the results tree shows the document menu, its entries enabled for it. */
    @Test
    void theResultsTreeShowsTheDocumentMenu() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            Tree tree = find(openAndRun(window, "orders", "{}"), Tree.class).stream().filter(Tree::isVisible).findFirst().get();
            tree.setSelection(tree.getItem(0));
            tree.notifyListeners(SWT.Selection, new Event());
            Menu menu = tree.getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            assertTrue(Arrays.stream(menu.getItems()).anyMatch(item -> "Edit Document".equals(item.getText()) && item.getEnabled()));
        } finally {
            window.getShell().dispose();
        }
    }

    /** Runs the entry of the results tree's menu on its first document. */
    private void runMenuEntry(Tree tree, String entry) {
        // Select the first document, send Selection so the tree's listeners see it, then Show so
        // the menu enables its entries, then run the entry whose text matches exactly.
        tree.setSelection(tree.getItem(0));
        tree.notifyListeners(SWT.Selection, new Event());
        Menu menu = tree.getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        Arrays.stream(menu.getItems()).filter(item -> entry.equals(item.getText())).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
    }

    /** Copy Document, then Paste Documents of it (its _id is taken): the server's refusal shows, and the collection keeps one copy. */
    @Test
    void pastingACopiedDocumentShowsTheServersRefusal() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            Tree tree = find(openAndRun(window, "orders", "{}"), Tree.class).stream().filter(Tree::isVisible).findFirst().get();
            // Pasting the copy tries a second document with _id 1, which the server refuses.
            runMenuEntry(tree, "Copy Document");

            assertEquals(List.of("Paste documents"), promptsDuring(() -> runMenuEntry(tree, "Paste Documents")));
            assertEquals(1, connection.getDatabase("shop").getCollection("orders").countDocuments());
        } finally {
            window.getShell().dispose();
        }
    }

    /** Copy Document of the only document, then Paste Documents of it in its place: the prompts that showed. */
    private List<String> pasteCopyOf(Document document) {
        // replaceOne keeps _id 1 when the new document has none. Every document is then deleted,
        // so the paste goes into an empty collection and only the copied values can make it fail.
        connection.getDatabase("shop").getCollection("orders").replaceOne(new Document("_id", 1), document);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            Tree tree = find(openAndRun(window, "orders", "{}"), Tree.class).stream().filter(Tree::isVisible).findFirst().get();
            runMenuEntry(tree, "Copy Document");
            connection.getDatabase("shop").getCollection("orders").deleteMany(new Document());
            return promptsDuring(() -> runMenuEntry(tree, "Paste Documents"));
        } finally {
            window.getShell().dispose();
        }
    }

    /** A pasted copy keeps the types of its values (a NumberLong came back an Int32). */
    @Test
    void aPastedCopyKeepsTheTypesOfItsValues() {
        // 10L is a NumberLong; get returns a Long only if the pasted copy kept that type.
        assertEquals(List.of(), pasteCopyOf(new Document("qty", 10L)));
        assertEquals(10L, connection.getDatabase("shop").getCollection("orders").find().first().get("qty"));
    }

    /** A copy holding a UUID is pasted (the driver refused to write the UUID it was read as). */
    @Test
    void aCopyHoldingAUuidIsPasted() {
        // Binary subtype 4 is the BSON UUID subtype; 16 bytes make one UUID.
        assertEquals(List.of(), pasteCopyOf(new Document("ref", new org.bson.types.Binary((byte) 4, new byte[16]))));
        assertEquals(1, connection.getDatabase("shop").getCollection("orders").countDocuments());
    }

    /** Paste Documents with an array of plain values on the clipboard (a copied array value) inserts nothing (it ended the program). */
    @Test
    void pastingAnArrayOfValuesInsertsNothing() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Clipboard clipboard = new Clipboard(display);
        try {
            Tree tree = find(openAndRun(window, "orders", "{}"), Tree.class).stream().filter(Tree::isVisible).findFirst().get();
            // The clipboard holds a JSON array of strings, with no document in it to insert.
            clipboard.setContents(new Object[] { "[\"a\", \"b\"]" }, new Transfer[] { TextTransfer.getInstance() });

            assertEquals(List.of(), promptsDuring(() -> runMenuEntry(tree, "Paste Documents")));
            assertEquals(1, connection.getDatabase("shop").getCollection("orders").countDocuments());
        } finally {
            clipboard.dispose();
            window.getShell().dispose();
        }
    }

    /** Paste whole query of a script with a syntax error after its find shows the error (it ended the program). */
    @Test
    void pastingAScriptWithASyntaxErrorAfterItsFindShowsTheError() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Clipboard clipboard = new Clipboard(display);
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            // The script breaks off after limit(, a syntax error following the find.
            clipboard.setContents(new Object[] { "db.orders.find({qty: 10}).limit(" }, new Transfer[] { TextTransfer.getInstance() });
            // The query editor is the StyledText with a context menu; its entry starts with Paste
            // whole query.
            MenuItem paste = find(tab, StyledText.class).stream().filter(text -> text.getMenu() != null)
                    .flatMap(text -> Arrays.stream(text.getMenu().getItems()))
                    .filter(item -> item.getText().startsWith("Paste whole query")).findFirst().orElseThrow();

            assertEquals(List.of("Collection View Query Script Error"), promptsDuring(() -> paste.notifyListeners(SWT.Selection, new Event())));
        } finally {
            clipboard.dispose();
            window.getShell().dispose();
        }
    }

    /** Add Field and Remove Field show the document as written: with the field added, then without the one removed (it kept showing the old fields). */
    @Test
    void addAndRemoveFieldShowTheDocumentAsWritten() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            AbstractCollectionTab tab = (AbstractCollectionTab) openAndRun(window, "orders", "{}");
            Tree tree = tab.getViewer().getTree();
            // Add Field adds note with the JSON string x; the document row then counts three
            // fields.
            assertEquals(List.of(), answeringThenClosing(() -> runMenuEntry(tree, "Add Field"), "note", "\"x\""));
            assertEquals("{ 3 fields }", tree.getItem(0).getText(1));

            tab.getViewer().expandAll();
            // Item 1 is qty; removing it leaves _id and note.
            tree.setSelection(tree.getItem(0).getItem(1));
            tree.notifyListeners(SWT.Selection, new Event());
            Menu menu = tree.getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            Arrays.stream(menu.getItems()).filter(item -> "Remove Field".equals(item.getText())).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, new Event());

            assertEquals(new Document("_id", 1).append("note", "x"), connection.getDatabase("shop").getCollection("orders").find().first());
            // The row counts the two fields left.
            assertEquals("{ 2 fields }", tree.getItem(0).getText(1));
        } finally {
            window.getShell().dispose();
        }
    }

    /** Show update dialog with no document selected, on a connection that records its history, shows the error (it ended the program). */
    @Test
    void anUpdateOfNoSelectedDocumentShowsItsErrorWhenTheHistoryIsRecorded() {
        // KeyStore is process-wide; it gets its default only if no earlier test set it up.
        if (!KeyStore.isInitialized()) {
            KeyStore.useDefault();
        }
        // History is recorded for this connection, updates included.
        connection.getSettings().getCollectionHistoryOptions().setAlwaysEnabled();
        connection.getSettings().getCollectionHistoryOptions().setRecordUpdate(true);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            // The toolbar item is found by its tooltip; with no document selected the update must
            // end in an error dialog.
            ToolItem update = find(tab, ToolBar.class).stream().flatMap(bar -> Arrays.stream(bar.getItems()))
                    .filter(item -> "Show update dialog".equals(item.getToolTipText())).findFirst().orElseThrow();

            assertEquals(List.of("Update documents"), answeringThenClosing(() -> update.notifyListeners(SWT.Selection, new Event()),
                    "{\"$set\": {\"qty\": 1}}"));
            assertEquals(new Document("_id", 1).append("qty", 10), connection.getDatabase("shop").getCollection("orders").find().first());
        } finally {
            window.getShell().dispose();
        }
    }

    /** Ctrl+C in the results tree copies the selected value, Ctrl+Shift+C its document (the keys did nothing). */
    @Test
    void ctrlCInTheResultsTreeCopiesTheValueAndCtrlShiftCTheDocument() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Clipboard clipboard = new Clipboard(display);
        try {
            AbstractCollectionTab tab = (AbstractCollectionTab) openAndRun(window, "orders", "{}");
            tab.getViewer().expandAll();
            Tree tree = tab.getViewer().getTree();
            // Item 1 of the first document is qty, so Ctrl+C copies 10 and Ctrl+Shift+C the whole
            // document as JSON.
            tree.setSelection(tree.getItem(0).getItem(1));
            tree.notifyListeners(SWT.Selection, new Event());
            List<String> copied = new ArrayList<>();
            for (int mask : new int[] { SWT.MOD1, SWT.MOD1 | SWT.SHIFT }) {
                Event press = new Event();
                press.keyCode = 'c';
                press.stateMask = mask;
                tree.notifyListeners(SWT.KeyDown, press);
                // The clipboard is read right after each key, before the next copy replaces it.
                copied.add((String) clipboard.getContents(TextTransfer.getInstance()));
            }
            assertEquals(List.of("10", "{\"_id\": 1, \"qty\": 10}"), copied);
        } finally {
            clipboard.dispose();
            window.getShell().dispose();
        }
    }

    /** In the JSON view, Add Field of the document menu adds the field to the document the caret stands in (it did nothing). */
    @Test
    void addFieldInTheJsonViewAddsTheFieldToTheCaretsDocument() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<String> answers = new ArrayList<>(List.of("note", "\"x\""));
        // The shells open before the window; the ones the tab opens are added later, so only the
        // Add Field prompts are answered.
        List<Shell> answered = new ArrayList<>(List.of(display.getShells()));
        Runnable type = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell prompt : display.getShells()) {
                    // Each new prompt takes the next answer, note and then "x", while answers
                    // last.
                    if (!answered.contains(prompt) && !prompt.isDisposed() && !answers.isEmpty()) {
                        answered.add(prompt);
                        find(prompt, Text.class).get(0).setText(answers.remove(0));
                        find(prompt, Button.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get()
                                .notifyListeners(SWT.Selection, new Event());
                    }
                }
            }
        };
        try {
            AbstractCollectionTab tab = (AbstractCollectionTab) openAndRun(window, "orders", "{}");
            tab.showJsonView();
            // The JSON view's editor is told apart from other StyledText widgets by the component
            // id stored in its data.
            StyledText json = find(tab, StyledText.class).stream()
                    .filter(text -> "COLLECTION_VIEW_RESULTS_JSON_VIEW_EDITOR".equals(text.getData("@@_3T_COMPONENT_ID_@@"))).findFirst().get();
            // Shells open now are no prompts, so they are marked answered before the timer starts.
            answered.addAll(List.of(display.getShells()));
            display.timerExec(200, type);
            json.getMenu().notifyListeners(SWT.Show, new Event());
            Arrays.stream(json.getMenu().getItems()).filter(item -> "Add Field".equals(item.getText())).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, new Event());

            assertEquals(new Document("_id", 1).append("qty", 10).append("note", "x"),
                    connection.getDatabase("shop").getCollection("orders").find().first());
        } finally {
            display.timerExec(-1, type);
            window.getShell().dispose();
        }
    }

    /** Next page shows the documents numbered on from the first page ((51) after (50)). */
    @Test
    void theNextPageNumbersItsDocumentsOnFromTheFirst() {
        // 60 documents in pages of 50: the next page starts at document 51 and labels it (51), the
        // running number, not (1).
        addOrders(60);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            ToolItem next = find(tab, ToolBar.class).stream().flatMap(bar -> Arrays.stream(bar.getItems()))
                    .filter(item -> "Show next page of results".equals(item.getToolTipText())).findFirst().orElseThrow();
            assertEquals(List.of(), promptsDuring(() -> {
                next.notifyListeners(SWT.Selection, new Event());
                pump(1000);
            }));

            assertEquals("(51) {_id : 51}", tab.getResultSet().getDocuments().get(0).getLabel());
        } finally {
            window.getShell().dispose();
        }
    }

    /** The page that reaches the query's limit is the last: Next page is off there (limit 20 and pages of 10 went on to the documents 21 to 30). */
    @Test
    void thePageThatReachesTheLimitIsTheLast() {
        addOrders(40);
        // Pages of 10 and a limit of 20: the second page holds documents 11 to 20, reaches the
        // limit and ends the paging.
        AppPreferences.getInstance().setPageSize(10);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            assertEquals(List.of(), promptsDuring(() -> {
                tab.runFind("{}", "", "", 0, 20, false, null);
                pump(1000);
            }));
            ToolItem next = find(tab, ToolBar.class).stream().flatMap(bar -> Arrays.stream(bar.getItems()))
                    .filter(item -> "Show next page of results".equals(item.getToolTipText())).findFirst().orElseThrow();
            assertEquals(List.of(), promptsDuring(() -> {
                next.notifyListeners(SWT.Selection, new Event());
                pump(1000);
            }));

            // Item 9 is the tenth on the second page, number 20; Next page is off.
            assertEquals("(20) {_id : 20}", tab.getResultSet().getDocuments().get(9).getLabel());
            assertFalse(next.getEnabled());
        } finally {
            // Set back to 50, the page size the other tests count on.
            AppPreferences.getInstance().setPageSize(50);
            window.getShell().dispose();
        }
    }

    /** Enter (or a double-click) on a document row of the tree edits no value: the document is not written into itself. */
    @Test
    void enterOnADocumentRowEditsNoValue() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            Tree tree = find(openAndRun(window, "orders", "{}"), Tree.class).stream().filter(Tree::isVisible).findFirst().get();
            tree.setSelection(tree.getItem(0));
            tree.notifyListeners(SWT.Selection, new Event());

            // DefaultSelection on the document row stands for Enter or a double-click; nothing may
            // open or be written.
            assertEquals(List.of(), promptsDuring(() -> tree.notifyListeners(SWT.DefaultSelection, new Event())));
            assertEquals(new Document("_id", 1).append("qty", 10), connection.getDatabase("shop").getCollection("orders").find().first());
        } finally {
            window.getShell().dispose();
        }
    }

    /** The page size set in the preferences is the collection tab's page. */
    @Test
    void theTabShowsPagesOfThePreferencesPageSize() {
        // 30 documents in pages of 20: the first page shows 20.
        addOrders(30);
        AppPreferences.getInstance().setPageSize(20);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            assertEquals(20, openAndRun(window, "orders", "{}").getResultSet().getDocuments().size());
        } finally {
            AppPreferences.getInstance().setPageSize(50);
            window.getShell().dispose();
        }
    }

    /** Save in Edit Document writes the edited document, and its row keeps its number and _id. */
    @Test
    void aDocumentSavedInEditDocumentKeepsItsLabel() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            Tree tree = find(openAndRun(window, "orders", "{}"), Tree.class).stream().filter(Tree::isVisible).findFirst().get();
            // The row label before the edit, compared after the save.
            String label = tree.getItem(0).getText(0);
            List<Shell> before = List.of(display.getShells());
            // Edit Document opens its editor shell, found as the one not open before.
            runMenuEntry(tree, "Edit Document");
            Shell editor = Arrays.stream(display.getShells()).filter(shell -> !before.contains(shell)).findFirst().orElseThrow();
            // The editor text becomes qty 11 and Save is pressed; the editor is closed and events
            // pumped so the row can refresh.
            find(editor, StyledText.class).get(0).setText("{\"_id\": 1, \"qty\": 11}");
            find(editor, Button.class).stream().filter(b -> "Save".equals(b.getText())).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, new Event());
            editor.close();
            pump(300);

            assertEquals(new Document("_id", 1).append("qty", 11), connection.getDatabase("shop").getCollection("orders").find().first());
            assertEquals(label, tree.getItem(0).getText(0));
        } finally {
            window.getShell().dispose();
        }
    }

    /** Edit Document saves a document holding a UUID and a NumberLong with their types (the driver refused the UUID). */
    @Test
    void aDocumentEditedWithAUuidIsSaved() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            Tree tree = find(openAndRun(window, "orders", "{}"), Tree.class).stream().filter(Tree::isVisible).findFirst().get();
            List<Shell> before = List.of(display.getShells());
            runMenuEntry(tree, "Edit Document");
            Shell editor = Arrays.stream(display.getShells()).filter(shell -> !before.contains(shell)).findFirst().orElseThrow();
            // In shell syntax: NumberLong(11) must be stored as a 64-bit number, and UUID(...) as
            // binary subtype 4.
            find(editor, StyledText.class).get(0).setText("{_id: 1, qty: NumberLong(11), ref: UUID(\"0123456789abcdef0123456789abcdef\")}");
            List<String> prompts = promptsDuring(() -> find(editor, Button.class).stream().filter(b -> "Save".equals(b.getText()))
                    .findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event()));
            editor.close();

            assertEquals(List.of(), prompts);
            Document stored = connection.getDatabase("shop").getCollection("orders").find().first();
            assertEquals(11L, stored.get("qty"));
            assertEquals(4, ((org.bson.types.Binary) stored.get("ref")).getType());
        } finally {
            window.getShell().dispose();
        }
    }

    /** Insert Document writes a document holding a UUID (the driver refused the UUID, and nothing was inserted). */
    @Test
    void aDocumentInsertedWithAUuidIsWritten() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            Tree tree = find(openAndRun(window, "orders", "{}"), Tree.class).stream().filter(Tree::isVisible).findFirst().get();
            // Fills in the Insert document dialog once, when the timer fires, and presses OK.
            Runnable answer = () -> Arrays.stream(display.getShells()).filter(s -> "Insert document".equals(s.getText())).forEach(s -> {
                find(s, Text.class).get(0).setText("{_id: 2, ref: UUID(\"0123456789abcdef0123456789abcdef\")}");
                find(s, Button.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().notifyListeners(SWT.Selection, new Event());
            });
            // Queued before the menu entry that opens the dialog, so it fires while the dialog is
            // open.
            display.timerExec(100, answer);
            assertEquals(List.of(), promptsDuring(() -> runMenuEntry(tree, "Insert Document")));

            assertEquals(4, ((org.bson.types.Binary) connection.getDatabase("shop").getCollection("orders")
                    .find(new Document("_id", 2)).first().get("ref")).getType());
        } finally {
            window.getShell().dispose();
        }
    }

    /** A find by a UUID runs and shows its document (the driver refused the UUID the query was read with). */
    @Test
    void aQueryByAUuidFindsItsDocument() {
        // A second document whose ref is 16 zero bytes of subtype 4.
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 2)
                .append("ref", new org.bson.types.Binary((byte) 4, new byte[16])));
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            // The UUID in the query holds the same bytes as the ref inserted above, so only that
            // document matches.
            DocumentTab tab = openAndRun(window, "orders", "{ref: UUID(\"00000000000000000000000000000000\")}");

            assertEquals(1, tab.getResultSet().getDocuments().size());
        } finally {
            window.getShell().dispose();
        }
    }

    /**
     * A query saved on this machine, picked from the Load query drop-down, loads into the tab with
     * its name whole in the header, and Run finds its documents.
     */
    @Test
    void aSavedQueryPickedFromTheLoadQueryDropDownLoadsAndRuns() {
        addOrders(4);
        // Licensed features are on for this test and revoked in finally.
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            AbstractCollectionTab tab = (AbstractCollectionTab) openAndRun(window, "orders", "{}");
            // A saved query whose JSON body holds the query text, named and placed at the root of
            // the saved items.
            QueryBookmarkType saved = new QueryBookmarkType(new Document("query", "{qty: {$gt: 25}}").toJson());
            saved.setName("Orders over two");
            saved.setParentId(SourceRegistry.getRootId());
            SourceRegistry.attachResource(saved, false);

            // The action bar's menu lists saved queries by name; Show fills it before the entry is
            // picked.
            Menu menu = tab.getActionBar().getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            Arrays.stream(menu.getItems()).filter(item -> "Orders over two".equals(item.getText())).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, new Event());
            assertEquals(List.of(), promptsDuring(() -> {
                tab.runItem.notifyListeners(SWT.Selection, new Event());
                pump(1000);
            }));

            // qty > 25 over 10, 20, 30, 40 leaves 30 and 40.
            assertEquals("{qty: {$gt: 25}}", tab.getQueryBase());
            assertEquals(2, tab.getResultSet().getDocuments().size());
            Composite header = tab.getHeader();
            // The header's height equals its preferred height at its width, so nothing in it is
            // cut off.
            assertEquals(header.computeSize(header.getSize().x, SWT.DEFAULT).y, header.getSize().y);
        } finally {
            window.getShell().dispose();
            LicensedEdition.revoke();
        }
    }

    /** Running the same query again keeps one entry of it in the tab's query history (each run added one). */
    @Test
    void runningAQueryAgainKeepsOneEntryInTheQueryHistory() {
        // nanoTime makes the query text unique, so entries from earlier runs do not count.
        String query = "{qty: " + System.nanoTime() + "}";
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<String> rows = new ArrayList<>();
        List<Shell> before = new ArrayList<>();
        long end = System.currentTimeMillis() + 60_000;
        // Polls every 50 ms for a new window with a table that has rows, or after the 60-second
        // end takes any new table; it copies column 0 of each row and closes the window.
        Runnable read = new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    // Shells in before are skipped, since they may hold tables of their own.
                    for (Table table : before.contains(shell) ? List.<Table>of() : find(shell, Table.class)) {
                        if (table.getItemCount() > 0 || System.currentTimeMillis() > end) {
                            Arrays.stream(table.getItems()).forEach(item -> rows.add(item.getText(0)));
                            shell.close();
                            return;
                        }
                    }
                }
                display.timerExec(50, this);
            }
        };
        try {
            // The query runs once on opening and again through Run, the same text both times.
            AbstractCollectionTab tab = (AbstractCollectionTab) openAndRun(window, "orders", query);
            promptsDuring(() -> {
                tab.runItem.notifyListeners(SWT.Selection, new Event());
                pump(1000);
            });

            // the history window is the one that opens now (other tests may leave windows with tables)
            before.addAll(List.of(display.getShells()));
            display.timerExec(50, read);
            // openHistory opens the history window; the timer reads it and closes it.
            tab.openHistory();
            // The query shows once though it ran twice; the rows are the failure message.
            assertEquals(1, rows.stream().filter(query::equals).count(), rows.toString());
        } finally {
            display.timerExec(-1, read);
            window.getShell().dispose();
            LicensedEdition.revoke();
        }
    }

    /** Closing the tab of a loaded saved query that was edited asks to save it: Cancel keeps the tab, No, discard closes it with its content. */
    @Test
    void closingAnEditedSavedQueryAsksToSaveIt() {
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        QueryBookmarkType saved = new QueryBookmarkType(new Document("query", "{qty: 10}").toJson());
        saved.setName("Tens");
        saved.setParentId(SourceRegistry.getRootId());
        SourceRegistry.attachResource(saved, false);
        // Presses &No, discard in any window that has it.
        Runnable discard = () -> Arrays.stream(display.getShells()).flatMap(shell -> find(shell, Button.class).stream())
                .filter(button -> "&No, discard".equals(button.getText())).forEach(button -> button.notifyListeners(SWT.Selection, new Event()));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            // openItem loads the saved query; the query text is then changed so the tab holds an
            // edit.
            promptsDuring(() -> tab.openItem(saved, true));
            tab.setQueryText("{qty: 11}");

            // The save prompt opens and is closed unanswered, which keeps the tab.
            assertEquals(List.of("Save Changes?"), promptsDuring(window::closeCurrent));
            assertFalse(tab.isDisposed());
            // With the timer answering No, discard, the second close goes through.
            display.timerExec(200, discard);
            window.closeCurrent();
            assertTrue(tab.isDisposed());
        } finally {
            display.timerExec(-1, discard);
            window.getShell().dispose();
            LicensedEdition.revoke();
        }
    }

    /** Save query as, on a loaded saved query, opens the save dialog with the query's name and folder (it opened empty). */
    @Test
    void saveQueryAsStartsFromTheLoadedQuerysNameAndFolder() {
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        QueryBookmarkType saved = new QueryBookmarkType(new Document("query", "{qty: 10}").toJson());
        saved.setName("Tens");
        saved.setParentId(SourceRegistry.getRootId());
        SourceRegistry.attachResource(saved, false);
        String[] name = new String[1];
        Runnable[] read = new Runnable[1];
        // Polls every 50 ms until a visible Save query dialog shows, then reads its first Text,
        // the name field.
        read[0] = () -> {
            Arrays.stream(display.getShells()).filter(shell -> "Save query".equals(shell.getText()) && shell.isVisible())
                    .forEach(shell -> name[0] = find(shell, Text.class).get(0).getText());
            if (name[0] == null)
                display.timerExec(50, read[0]);
        };
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            promptsDuring(() -> tab.openItem(saved, true));

            display.timerExec(50, read[0]);
            promptsDuring(tab::saveQueryAs);
            assertEquals("Tens", name[0]);
        } finally {
            display.timerExec(-1, read[0]);
            window.getShell().dispose();
            LicensedEdition.revoke();
        }
    }

    /** Closing the tab while its query still runs asks first: declining keeps the tab. */
    @Test
    void closingTheTabWhileItsQueryRunsAsksFirst() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            // No pump after runFind, so the query is still running when the close is asked for.
            tab.runFind("{}", "{}", "{}", 0, 0, false, null);

            // The Close confirmation is shut without a yes, so the tab stays.
            assertEquals(List.of("Close"), promptsDuring(window::closeCurrent));
            assertFalse(tab.isDisposed());
        } finally {
            window.getShell().dispose();
        }
    }

    /** View > Close Tab Without Prompt (Shift+Ctrl+W, as the save prompts tell) closes the tab without asking. */
    @Test
    void closeTabWithoutPromptClosesTheTabWhileItsQueryRunsWithoutAsking() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DocumentTab tab = openAndRun(window, "orders", "{}");
            // The entry is found by the accelerator its command carries, whatever its menu or
            // text.
            MenuItem closeTab = Arrays.stream(window.getShell().getMenuBar().getItems()).flatMap(menu -> Arrays.stream(menu.getMenu().getItems()))
                    .filter(item -> item.getAccelerator() == CommandId.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT.getFirstAccelerator()).findFirst().orElseThrow();
            tab.runFind("{}", "{}", "{}", 0, 0, false, null);

            // Its Selection closes the tab with the running query and opens no dialog.
            assertEquals(List.of(), promptsDuring(() -> closeTab.notifyListeners(SWT.Selection, new Event())));
            assertTrue(tab.isDisposed());
        } finally {
            window.getShell().dispose();
        }
    }

    @Test
    void aCollectionOpenedFromTheTreeRunsItsQueryUnlessThePreferencesSayNo() {
        addOrders(3);
        Connection2 config = autoRunServer();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            window.reloadConnections();
            // Three documents; with auto-execute on, opening from the tree runs the query.
            assertEquals(3, openFromTree(window).getResultSet().getDocuments().size());
            AppPreferences.getInstance().setAutoExecuteQuery(false);
            // With it off, the tab opens with no result set.
            assertNull(openFromTree(window).getResultSet());
        } finally {
            // Set back for later tests.
            AppPreferences.getInstance().setAutoExecuteQuery(true);
            window.getShell().dispose();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
        }
    }

    @Test
    void runAfterDisconnectShowsTheDocumentsAddedMeanwhile() {
        addOrders(3);
        Connection2 config = autoRunServer();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            window.reloadConnections();
            DocumentTab tab = openFromTree(window);
            assertEquals(3, tab.getResultSet().getDocuments().size());
            // The disconnect goes through the tree's menu; a fourth document is then added through
            // the test's own connection.
            disconnectFromTree(window);
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 4));

            // Run must connect again and read all four, with no dialog.
            assertEquals(List.of(), promptsDuring(() -> {
                ((AbstractCollectionTab) tab).runItem.notifyListeners(SWT.Selection, new Event());
                pump(2000);
            }));
            assertEquals(4, tab.getResultSet().getDocuments().size());
        } finally {
            window.getShell().dispose();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
        }
    }

    @Test
    void runAfterAFailedReconnectConnectsOnceTheServerIsBack() {
        Connection2 config = autoRunServer();
        // A short server selection timeout lets the run against the stopped server fail within the
        // two-second pump.
        config.setServerSelectionTimeout(500);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            window.reloadConnections();
            DocumentTab tab = openFromTree(window);
            disconnectFromTree(window);
            // The port is kept so the new server can take it again.
            int port = server.getLocalAddress().getPort();
            server.shutdown();
            // This run fails; its dialogs are closed and not checked.
            promptsDuring(() -> {
                ((AbstractCollectionTab) tab).runItem.notifyListeners(SWT.Selection, new Event());
                pump(2000);
            });
            // A new, empty in-memory server on the same port; the field now points at it, so stop
            // shuts this one.
            server = new MongoServer(new MemoryBackend());
            server.bind("127.0.0.1", port);
            // A separate connection writes _id 5, so that is the only document the tab can find.
            OpenConnection back = new OpenConnection(config);
            back.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 5));
            back.close();

            // the failed connect left the tab its connection, so this run connects again
            assertEquals(List.of(), promptsDuring(() -> {
                ((AbstractCollectionTab) tab).runItem.notifyListeners(SWT.Selection, new Event());
                pump(2000);
            }));
            // One document: the tab read from the new server.
            assertEquals(1, tab.getResultSet().getDocuments().size());
        } finally {
            window.getShell().dispose();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
        }
    }

    /** Saves and loads a connection to the test server, named as openFromTree looks for it, in the paid edition; the others are closed. */
    private Connection2 autoRunServer() {
        // connections left open by other tests (their servers are gone) stay out of the tree
        ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
        // Named as openFromTree and disconnectFromTree look it up.
        Connection2 config = new Connection2();
        config.setName("Auto run server");
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        // Added to the shared manager and loaded; the paid edition is then turned on so the tab
        // can open.
        ConnectionManager.getInstance().getConnections().put(config);
        ConnectionManager.getInstance().loadConnection(config.getId(), false);
        PaidEditions.set(true);
        return config;
    }

    /** Double-clicks shop.orders in the connection tree and returns the tab it opened, a second later. */
    private DocumentTab openFromTree(AppWindow window) {
        Tree tree = window.getConnectionTree().getTree();
        // Walks connection, database, collection; child expands each level so its children exist
        // before the next lookup.
        tree.setSelection(child(child(child(tree.getItems(), "Auto run server").getItems(), "shop").getItems(), "orders"));
        assertEquals(List.of(), promptsDuring(() -> {
            tree.notifyListeners(SWT.MouseDoubleClick, new Event());
            pump(1000);
        }));
        // The new tab is the selected control of the active folder.
        return (DocumentTab) window.getTabManager().getActiveFolder().getSelection().getControl();
    }

    /** Disconnects the "Auto run server" connection through the connection tree's menu. */
    private static void disconnectFromTree(AppWindow window) {
        Tree tree = window.getConnectionTree().getTree();
        tree.setSelection(child(tree.getItems(), "Auto run server"));
        Menu menu = tree.getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        // Menu texts carry & mnemonics, removed before the compare.
        Arrays.stream(menu.getItems()).filter(item -> "Disconnect".equals(item.getText().replace("&", ""))).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
    }

    /** The child item with the text, its children read as a click on its arrow reads them. */
    private static TreeItem child(TreeItem[] items, String text) {
        TreeItem item = Arrays.stream(items).filter(candidate -> text.equals(candidate.getText())).findFirst().orElseThrow();
        Event expand = new Event();
        expand.item = item;
        // The Expand event makes the tree's listeners fill in the children, as a click on the
        // arrow does; setExpanded then shows them.
        item.getParent().notifyListeners(SWT.Expand, expand);
        item.setExpanded(true);
        return item;
    }

    /** The pop-up menus of the shell (SWT keeps them in a private field). */
    private static List<Menu> shellMenus(Shell shell) {
        try {
            // Shell inherits the private menus field from Decorations; access is forced, a null
            // array gives an empty list, and null or disposed slots are dropped.
            java.lang.reflect.Field menus = org.eclipse.swt.widgets.Decorations.class.getDeclaredField("menus");
            menus.setAccessible(true);
            Menu[] all = (Menu[]) menus.get(shell);
            return all == null ? List.of() : Arrays.stream(all).filter(m -> m != null && !m.isDisposed()).toList();
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test.
            throw new AssertionError(e);
        }
    }

    /**
     * Depth first, children in order: a match is listed before the matches inside it, and a
     * matching Composite is searched as well.
     */
    private static <T> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(find((Composite) child, type));
            }
        }
        return found;
    }
}
