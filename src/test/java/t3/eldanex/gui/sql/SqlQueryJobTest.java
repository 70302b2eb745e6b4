/*
 * Drives the SQL query tab of the main window end to end through SWT, firing widget events
 * directly instead of clicking. Each test builds a window from AppWindowFactory and opens the
 * editor with openSqlEditor, while PromptCloser runs the action and dismisses any prompt. The
 * free-edition test leaves the licence off. The others call LicensedEdition.grant and mark the SQL
 * tab's tour as seen so that no tour stands in the way. Tests that need data start an in-memory
 * Mongo server through MongoLauncher and register a connection with the ConnectionManager
 * singleton. They select shop/orders in the connection tree so that the tab opens on that
 * database, then pump the display until results arrive. The licence, the registered connection and
 * the page size are restored in finally blocks because they are shared singletons.
 */
package t3.eldanex.gui.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.utils.DocumentQuery;
import app.utils.LicensedEdition;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import app.utils.document.RootNode;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoLauncher;
import t3.eldanex.gui.history.SourceRegistry;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.editor.code.CodeEditor;
import t3.utils.preferences.AppPreferences;
import t3.utils.state.TabContext;

/**
 * The main window's SQL query entry: SQL queries are not in the free edition, so it asks for the
 * upgrade and opens no tab; behind the gate it opens on the database of the collection selected in
 * the connection tree, with the server's databases to choose from.
 */
class SqlQueryJobTest {

    /**
     * Runs without LicensedEdition.grant, so the window is in the free edition and the SQL entry
     * meets the gate.
     */
    @Test
    void sqlQueryAsksForTheUpgradeInTheFreeEdition() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        // The tab count taken before the call proves that the gate stops before any tab is
        // created.
        int tabs = folder.getTabs().length;

        // closeWhile returns the prompts it dismissed while the action ran, so exactly one upgrade
        // prompt is expected and nothing else.
        List<String> prompts = PromptCloser.closeWhile(display, () -> window.openSqlEditor("globalToolbar"));

        assertEquals(List.of("Upgrade to unlock"), prompts);
        assertEquals(tabs, folder.getTabs().length);
    }

    @Test
    void behindTheGateTheTabOpensOnTheDatabaseOfTheSelectedCollection() {
        // The port the server actually listens on is read back from getLocalAddress and put into
        // the connection settings.
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setName("SQL server");
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        // Registering the config lets reloadConnections list "SQL server" in the connection tree.
        // The finally block removes it by id so later tests start without it.
        ConnectionManager.getInstance().getConnections().put(config);
        OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        // Both databases hold a collection named orders, so the database the tab opens on can only
        // come from the tree selection and not from the collection name.
        connection.getDatabase("archive").getCollection("orders").insertOne(new Document("qty", 1));
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("qty", 2));
        // the SQL tab's tour is shown once per user: here it is seen
        AppPreferences.getInstance().getStore().putInt("feature_tour_sql_tab", 1);
        // Lifts the edition gate for this test only. LicensedEdition.revoke in the finally block
        // puts the gate back.
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        try {
            window.reloadConnections();
            Tree tree = window.getConnectionTree().getTree();
            // Each child call expands its level before the next one is searched, so the path
            // server, then shop, then orders is loaded step by step.
            tree.setSelection(child(child(child(tree.getItems(), "SQL server").getItems(), "shop").getItems(), "orders"));

            // The prompts are dismissed but not checked here. This test only cares about the tab
            // that results.
            PromptCloser.closeWhile(Display.getDefault(), () -> window.openSqlEditor("globalToolbar"));

            // The newly opened tab is the selected item of the active folder, and its control is
            // the SqlQueryTab.
            SqlQueryTab tab = (SqlQueryTab) window.getTabManager().getActiveFolder().getSelection().getControl();
            // the second drop-down of the panel, after the connection's
            Combo databases = widgets(tab.getConnectionPanel(), Combo.class).get(1);
            // Four values are checked in one assertion: the tab's getCollectionName, the first
            // database offered, the database shown, and whether the combo can be changed. The
            // first item is expected to be shop, the selected database, although archive would
            // sort before it.
            assertEquals(List.of("shop", "archive", "shop", true), List.of(tab.getCollectionName(), databases.getItem(0),
                    databases.getText(), databases.getEnabled()));

            // a group-by, run from the toolbar, lists its groups (read by pages of the page size)
            widgets(tab, CodeEditor.class).get(0).setText("select qty, count(*) as n from orders group by qty;");
            // Toolbar item 0 is the run action used throughout these tests. Firing SWT.Selection
            // runs the statement as a click would.
            tab.toolBar.getItem(0).notifyListeners(SWT.Selection, new Event());
            // Yields null until a results view exists, then that view's result set, so the wait
            // loop can check both conditions.
            Supplier<DocumentQuery> groups = () -> tab.getActiveResults() == null ? null : tab.getActiveResults().getResultSet();
            // Results reach the tab through the SWT event loop, so the test keeps dispatching
            // events for up to 60 seconds or until a non-empty page shows.
            for (long end = System.currentTimeMillis() + 60000; (groups.get() == null || groups.get().isEmpty()) && System.currentTimeMillis() < end;) {
                Display.getDefault().readAndDispatch();
            }
            // shop.orders holds one document with qty 2, so grouping by qty gives one group, qty
            // 2, counted as n = 1.
            RootNode group = groups.get().getFirst();
            assertEquals(List.of(2, 1), List.of(group.findChild("qty").getValue(), group.findChild("n").getValue()));
        } finally {
            LicensedEdition.revoke();
            // Drains queued UI runnables while the window still exists, before the shell is
            // disposed and the connection and server are closed under them.
            while (Display.getDefault().readAndDispatch()) {
            }
            window.getShell().dispose();
            connection.close();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /** After another database is picked in the tab's header, the proposals offer that database's collections and the title names it. */
    @Test
    void theProposalsOfferTheCollectionsOfTheDatabasePickedInTheHeader() {
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setName("SQL server");
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        // The two collection names differ, archive holding invoices and shop holding orders, so
        // each proposal shows which database's collections are offered.
        connection.getDatabase("archive").getCollection("invoices").insertOne(new Document("qty", 1));
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("qty", 2));
        AppPreferences.getInstance().getStore().putInt("feature_tour_sql_tab", 1);
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        try {
            window.reloadConnections();
            Tree tree = window.getConnectionTree().getTree();
            tree.setSelection(child(child(child(tree.getItems(), "SQL server").getItems(), "shop").getItems(), "orders"));
            PromptCloser.closeWhile(Display.getDefault(), () -> window.openSqlEditor("globalToolbar"));
            SqlQueryTab tab = (SqlQueryTab) window.getTabManager().getActiveFolder().getSelection().getControl();
            Combo databases = widgets(tab.getConnectionPanel(), Combo.class).get(1);
            // Picks archive by its index, wherever the combo lists it.
            databases.select(databases.indexOf("archive"));
            // Combo.select does not send SWT.Selection, so the event is fired by hand to run the
            // tab's database-change listener.
            databases.notifyListeners(SWT.Selection, new Event());
            CodeEditor editor = widgets(tab, CodeEditor.class).get(0);
            // The text ends right after "from ", the point where a collection name is expected,
            // and the proposals are asked for at that offset.
            editor.setText("select * from ");

            // Calls the content-assist processor directly at the end of the text and keeps only
            // each proposal's display string.
            List<String> proposals = Arrays.stream(editor.getContentAssistProcessor().computeCompletionProposals(editor.getViewer(),
                    editor.getText().length())).map(proposal -> proposal.getDisplayString()).toList();
            // Passing proposals.toString as the message shows the whole list if the assertion
            // fails.
            assertEquals(List.of(true, false), List.of(proposals.contains("invoices"), proposals.contains("orders")), proposals.toString());
            // The title read here is the text of the folder's selected tab item.
            String title = window.getTabManager().getActiveFolder().getSelection().getText();
            assertEquals(List.of(true, false), List.of(title.contains("archive"), title.contains("shop")), title);
        } finally {
            LicensedEdition.revoke();
            while (Display.getDefault().readAndDispatch()) {
            }
            window.getShell().dispose();
            connection.close();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /** Closing the tab of a loaded saved query that was edited asks to save it: Cancel keeps the tab, Yes saves the query. */
    @Test
    void closingAnEditedSavedQueryAsksToSaveIt() {
        Display display = Display.getDefault();
        AppPreferences.getInstance().getStore().putInt("feature_tour_sql_tab", 1);
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        // A saved query built with its text and a timestamp, named, placed under the registry's
        // root and attached there, so openQueryItem can load it as a stored item.
        QueryBookmark saved = new QueryBookmark("select * from orders", Instant.now());
        saved.setName("Orders");
        saved.setParentId(SourceRegistry.getRootId());
        SourceRegistry.attachResource(saved, false);
        // Searches every shell for a button labelled "&Yes, save" (the ampersand marks the
        // mnemonic) and presses it. It is run from a timer because the save prompt is modal and
        // closeCurrent does not return while it is open.
        Runnable yes = () -> Arrays.stream(display.getShells()).flatMap(shell -> widgets(shell, Button.class).stream())
                .filter(button -> "&Yes, save".equals(button.getText())).forEach(button -> button.notifyListeners(SWT.Selection, new Event()));
        try {
            PromptCloser.closeWhile(display, () -> window.openSqlEditor("globalToolbar"));
            CTabItem item = window.getTabManager().getActiveFolder().getSelection();
            SqlQueryTab tab = (SqlQueryTab) item.getControl();
            // Loads the saved query into the tab, so the tab is tied to that stored item and an
            // edit marks it as changed.
            tab.openQueryItem(saved, true);
            // typed, as a key press edits the text
            widgets(tab, CodeEditor.class).get(0).getViewer().getTextWidget().append(" where qty > 1");

            // The prompt is dismissed without choosing Yes, which counts as Cancel, so the tab has
            // to remain open.
            assertEquals(List.of("Save Changes?"), PromptCloser.closeWhile(display, window::closeCurrent));
            assertFalse(item.isDisposed());
            // Schedules the Yes press 200 ms ahead. The timer fires inside the modal loop that the
            // following closeCurrent enters.
            display.timerExec(200, yes);
            window.closeCurrent();
            // After Yes the tab is gone, and the registry's copy of the query, found by the
            // bookmark's id, holds the appended where clause.
            assertEquals(List.of(true, "select * from orders where qty > 1"),
                    List.of(item.isDisposed(), SourceRegistry.archiveSource.findByUuid(saved.getId()).toString()));
        } finally {
            // A negative delay cancels the timer, in case it never fired because an assertion
            // failed first.
            display.timerExec(-1, yes);
            LicensedEdition.revoke();
            window.getShell().dispose();
        }
    }

    /**
     * A query saved on this machine, picked from the Load query drop-down, loads into the tab with
     * its name whole in the header, and Run statement finds its documents.
     */
    @Test
    void aSavedQueryPickedFromTheLoadQueryDropDownLoadsAndRuns() {
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setName("SQL server");
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        // Orders with qty 1 to 5. The saved filter qty > 3 keeps 4 and 5, which gives the 2
        // documents checked below.
        for (int qty = 1; qty <= 5; qty++) {
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("qty", qty));
        }
        AppPreferences.getInstance().getStore().putInt("feature_tour_sql_tab", 1);
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        QueryBookmark saved = new QueryBookmark("select * from orders where qty > 3", Instant.now());
        saved.setName("Orders over three");
        saved.setParentId(SourceRegistry.getRootId());
        SourceRegistry.attachResource(saved, false);
        try {
            // Only this test opens the window, so the shell gets a real size and the header's
            // layout can be measured at the end.
            window.open();
            window.reloadConnections();
            Tree tree = window.getConnectionTree().getTree();
            tree.setSelection(child(child(child(tree.getItems(), "SQL server").getItems(), "shop").getItems(), "orders"));
            PromptCloser.closeWhile(Display.getDefault(), () -> window.openSqlEditor("globalToolbar"));
            SqlQueryTab tab = (SqlQueryTab) window.getTabManager().getActiveFolder().getSelection().getControl();
            // the window settles at its size first
            while (Display.getDefault().readAndDispatch()) {
            }

            // The Load query drop-down is the toolbar's menu. SWT.Show is fired first, as on a
            // real open, before its items are searched.
            Menu menu = tab.toolBar.getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            // Picks the menu entry whose text is the saved query's name and fails if there is no
            // such entry.
            Arrays.stream(menu.getItems()).filter(item -> "Orders over three".equals(item.getText())).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, new Event());
            tab.toolBar.getItem(0).notifyListeners(SWT.Selection, new Event());
            Supplier<DocumentQuery> found = () -> tab.getActiveResults() == null ? null : tab.getActiveResults().getResultSet();
            for (long end = System.currentTimeMillis() + 60000; (found.get() == null || found.get().isEmpty()) && System.currentTimeMillis() < end;) {
                Display.getDefault().readAndDispatch();
            }

            assertEquals("select * from orders where qty > 3", widgets(tab, CodeEditor.class).get(0).getText());
            // Two documents, qty 4 and qty 5, match the saved query.
            assertEquals(2, found.get().size());
            Composite header = tab.getConnectionPanel();
            // The header's preferred height at its current width must equal its actual height. A
            // header too short for its content, such as a clipped query name, fails this.
            assertEquals(header.computeSize(header.getSize().x, SWT.DEFAULT).y, header.getSize().y);
        } finally {
            LicensedEdition.revoke();
            while (Display.getDefault().readAndDispatch()) {
            }
            window.getShell().dispose();
            connection.close();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /** A statement whose string is left open shows the parse error (it ran nothing and said nothing). */
    @Test
    void aStringLeftOpenShowsTheParseError() {
        Display display = Display.getDefault();
        AppPreferences.getInstance().getStore().putInt("feature_tour_sql_tab", 1);
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            PromptCloser.closeWhile(display, () -> window.openSqlEditor("globalToolbar"));
            SqlQueryTab tab = (SqlQueryTab) window.getTabManager().getActiveFolder().getSelection().getControl();
            // The quote opened before Ann is never closed, so the statement cannot be parsed.
            widgets(tab, CodeEditor.class).get(0).setText("select name from orders where name = 'Ann");

            // Exactly one prompt with this title is expected. A parse failure that opened nothing,
            // or opened some other dialog, fails the assertion.
            assertEquals(List.of("Unable to run SQL query"),
                    PromptCloser.closeWhile(display, () -> tab.toolBar.getItem(0).notifyListeners(SWT.Selection, new Event())));
        } finally {
            LicensedEdition.revoke();
            window.getShell().dispose();
        }
    }

    /** A statement run while the Query Code tab shows opens no error (emptying the Result tab read its page, with no query). */
    @Test
    void aStatementRunFromTheQueryCodeTabOpensNoError() {
        Display display = Display.getDefault();
        AppPreferences.getInstance().getStore().putInt("feature_tour_sql_tab", 1);
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            PromptCloser.closeWhile(display, () -> window.openSqlEditor("globalToolbar"));
            SqlQueryTab tab = (SqlQueryTab) window.getTabManager().getActiveFolder().getSelection().getControl();
            widgets(tab, CodeEditor.class).get(0).setText("select item from orders where qty > 5");
            // Index 2 of the tab's inner folder is the Query Code tab, so the run happens while
            // the Result tab is hidden.
            tab.tabFolder.setSelection(2);

            // An empty list means that the run opened no prompt at all.
            assertEquals(List.of(), PromptCloser.closeWhile(display, () -> tab.toolBar.getItem(0).notifyListeners(SWT.Selection, new Event())));
        } finally {
            LicensedEdition.revoke();
            window.getShell().dispose();
        }
    }

    /** The query's code in SQL quotes the names that hold a space or a dash, so that it reads back as the same query. */
    @Test
    void theSqlCodeOfTheQueryQuotesNamesWithSpacesAndDashes() {
        Display display = Display.getDefault();
        AppPreferences.getInstance().getStore().putInt("feature_tour_sql_tab", 1);
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            PromptCloser.closeWhile(display, () -> window.openSqlEditor("globalToolbar"));
            SqlQueryTab tab = (SqlQueryTab) window.getTabManager().getActiveFolder().getSelection().getControl();
            // Square brackets quote the names that contain a space or a dash in the statement as
            // typed.
            widgets(tab, CodeEditor.class).get(0).setText("select [first name] from [my-orders] where [order-id] = 'O-1' order by [first name]");
            // The statement is run first so that the code panel has a translated query to show.
            PromptCloser.closeWhile(display, () -> tab.toolBar.getItem(0).notifyListeners(SWT.Selection, new Event()));
            // The first combo in the code panel picks the output language. SQL is selected and its
            // Selection event fired by hand, as select() alone sends none.
            Combo languages = widgets(tab.codePanel, Combo.class).get(0);
            languages.select(languages.indexOf("SQL"));
            languages.notifyListeners(SWT.Selection, new Event());

            // The expected SQL uses double quotes around each such name, upper-case keywords, one
            // clause per line, an explicit ASC and a closing semicolon.
            assertEquals("SELECT \"first name\"\nFROM \"my-orders\"\nWHERE \"order-id\" = 'O-1'\nORDER BY \"first name\" ASC;",
                    widgets(tab.codePanel, StyledText.class).get(0).getText());
        } finally {
            LicensedEdition.revoke();
            window.getShell().dispose();
        }
    }

    /** Next page of a group-by's results reads the next groups from its cursor (it showed an empty page). */
    @Test
    void nextPageOfAGroupByShowsTheNextGroups() {
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setName("SQL server");
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        // Sixty distinct qty values give sixty groups, each with n = 1.
        for (int qty = 1; qty <= 60; qty++) {
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("qty", qty));
        }
        AppPreferences.getInstance().getStore().putInt("feature_tour_sql_tab", 1);
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        try {
            window.reloadConnections();
            Tree tree = window.getConnectionTree().getTree();
            tree.setSelection(child(child(child(tree.getItems(), "SQL server").getItems(), "shop").getItems(), "orders"));
            PromptCloser.closeWhile(Display.getDefault(), () -> window.openSqlEditor("globalToolbar"));
            SqlQueryTab tab = (SqlQueryTab) window.getTabManager().getActiveFolder().getSelection().getControl();
            widgets(tab, CodeEditor.class).get(0).setText("select qty, count(*) as n from orders group by qty order by qty");
            tab.toolBar.getItem(0).notifyListeners(SWT.Selection, new Event());
            Supplier<DocumentQuery> groups = () -> tab.getActiveResults() == null ? null : tab.getActiveResults().getResultSet();
            for (long end = System.currentTimeMillis() + 60000; (groups.get() == null || groups.get().isEmpty()) && System.currentTimeMillis() < end;) {
                Display.getDefault().readAndDispatch();
            }
            // Keeps the first page's object so the next loop can tell when a different result set
            // replaces it.
            DocumentQuery first = groups.get();

            // Finds the next-page button by its tooltip among all toolbars of the results view and
            // presses it.
            widgets(tab.getActiveResults(), ToolBar.class).stream().flatMap(bar -> Arrays.stream(bar.getItems()))
                    .filter(item -> "Show next page of results".equals(item.getToolTipText())).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
            // Waits up to 10 seconds for the supplier to return a new object, meaning the next
            // page has been read.
            for (long end = System.currentTimeMillis() + 10000; groups.get() == first && System.currentTimeMillis() < end;) {
                Display.getDefault().readAndDispatch();
            }
            // With sixty groups ordered by qty, a second page that starts at 51 and holds 10
            // groups (51 to 60) means the first page held 50.
            assertEquals(List.of(10, 51), List.of(groups.get().size(), groups.get().getFirst().findChild("qty").getValue()));
        } finally {
            LicensedEdition.revoke();
            while (Display.getDefault().readAndDispatch()) {
            }
            window.getShell().dispose();
            connection.close();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /** A select's result shows pages of the preferences' page size, which the connection uses (it showed the connection's own 50). */
    @Test
    void aSelectShowsPagesOfThePreferencesPageSize() {
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setName("SQL server");
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        // Eight documents, more than the page size of 5 set below, so a full first page proves
        // that the limit is applied.
        for (int qty = 1; qty <= 8; qty++) {
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("qty", qty));
        }
        AppPreferences.getInstance().getStore().putInt("feature_tour_sql_tab", 1);
        // The current page size is saved so the finally block can put it back for later tests.
        int pageSize = AppPreferences.getInstance().getPageSize();
        AppPreferences.getInstance().setPageSize(5);
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        try {
            window.reloadConnections();
            Tree tree = window.getConnectionTree().getTree();
            tree.setSelection(child(child(child(tree.getItems(), "SQL server").getItems(), "shop").getItems(), "orders"));
            PromptCloser.closeWhile(Display.getDefault(), () -> window.openSqlEditor("globalToolbar"));
            SqlQueryTab tab = (SqlQueryTab) window.getTabManager().getActiveFolder().getSelection().getControl();
            widgets(tab, CodeEditor.class).get(0).setText("select * from orders");
            tab.toolBar.getItem(0).notifyListeners(SWT.Selection, new Event());
            Supplier<DocumentQuery> documents = () -> tab.getActiveResults() == null ? null : tab.getActiveResults().getResultSet();
            for (long end = System.currentTimeMillis() + 60000; (documents.get() == null || documents.get().isEmpty()) && System.currentTimeMillis() < end;) {
                Display.getDefault().readAndDispatch();
            }

            // With 8 matching documents and a page size of 5, the first page holds 5.
            assertEquals(5, documents.get().size());
        } finally {
            // Restores the page size and persists it, so the stored preferences do not keep the
            // test's value.
            AppPreferences.getInstance().setPageSize(pageSize);
            AppPreferences.getInstance().save();
            LicensedEdition.revoke();
            while (Display.getDefault().readAndDispatch()) {
            }
            window.getShell().dispose();
            connection.close();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /**
     * Depth-first search in child order, so get(0) is the first match in tree order. A control
     * that matches is returned without searching its children, and non-Composite controls that do
     * not match are skipped.
     */
    private static <T> List<T> widgets(Composite parent, Class<T> type) {
        return Arrays.stream(parent.getChildren()).flatMap(child -> type.isInstance(child) ? java.util.stream.Stream.of(type.cast(child))
                : child instanceof Composite ? widgets((Composite) child, type).stream() : java.util.stream.Stream.empty()).toList();
    }

    /** The child item with the text, its children read as a click on its arrow reads them. */
    private static TreeItem child(TreeItem[] items, String text) {
        // Fails with NoSuchElementException when no item has exactly this text.
        TreeItem item = Arrays.stream(items).filter(candidate -> text.equals(candidate.getText())).findFirst().orElseThrow();
        Event expand = new Event();
        expand.item = item;
        // Sends SWT.Expand to the tree with the item set, as a click on the arrow does, so that
        // the listeners load the item's children.
        item.getParent().notifyListeners(SWT.Expand, expand);
        // setExpanded sends no Expand event itself. It only opens the item after its children have
        // been loaded by the event above.
        item.setExpanded(true);
        return item;
    }
}
