/*
 * Exercises the aggregation editor end to end through a real SWT window from AppWindowFactory,
 * mostly against an in-memory MongoServer started by MongoLauncher. The tests that use a server
 * follow one pattern. They register a Connection2 in the ConnectionManager singleton, mark the
 * aggregation tour as seen in AppPreferences, grant LicensedEdition, drive the window, and then in
 * finally revoke the edition, remove the connection and shut the server down. These singletons and
 * Display.getDefault() are shared by every test, so this cleanup keeps one test's state out of the
 * next. The helpers walk the widget tree (all, hintBar, child) or pump the event loop until a
 * condition holds (waitFor).
 */
package t3.eldanex.gui.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.DocumentTab;
import app.eldanex.gui.PromptCloser;
import app.utils.LicensedEdition;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoLauncher;
import t3.eldanex.gui.hints.EditorHintBar;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.preferences.AppPreferences;
import t3.utils.preferences.PreferencesManager;
import t3.utils.state.TabContext;

/**
 * The toolbar's Aggregate entry: the aggregation editor is not in the free edition, so it asks
 * for the upgrade and opens no tab; behind the gate it opens the editor on the collection selected
 * in the connection tree.
 */
class AggregationJobTest {

    /**
     * No grant is made here, so the window runs as the free edition; this relies on every other
     * test revoking its grant in finally.
     */
    @Test
    void theEditorAsksForTheUpgradeInTheFreeEdition() {
        Display display = Display.getDefault();
        // TabContext takes alternating keys and values; here it carries only the display the
        // window is built on.
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        // The tab count is taken before the action so the final assertion can prove that no tab
        // was added.
        int tabs = folder.getTabs().length;

        // closeWhile runs the action and returns the texts of the prompts it dismissed meanwhile,
        // so a modal dialog cannot block the test.
        List<String> prompts = PromptCloser.closeWhile(display, () -> window.openAggregation());

        // Exactly one prompt, the upgrade request, must appear; an empty list or extra prompts
        // fail the test.
        assertEquals(List.of("Upgrade to unlock"), prompts);
        assertEquals(tabs, folder.getTabs().length);
    }

    @Test
    void behindTheGateTheEditorOpensOnTheCollectionSelectedInTheTree() {
        // Port 0 leaves the choice of port to the system; the bound port is read back through
        // getLocalAddress for the connection.
        MongoServer server = MongoLauncher.start(0);
        // connections left open by other tests stay out of the tree, where "Shop server" is looked for
        ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
        Connection2 config = new Connection2();
        config.setName("Shop server");
        // The host and the port are both passed as strings, so the number is converted with
        // String.valueOf.
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        // Inserting one document creates the shop database and its orders collection, so both
        // exist for the tree to list.
        ConnectionManager.getInstance().loadConnection(config.getId(), false).getDatabase("shop").getCollection("orders")
                .insertOne(new Document("qty", 1));
        // the aggregation tour is shown once per user: here it is seen
        AppPreferences.getInstance().getStore().putInt("feature_tour_aggregation_tab", 1);
        // The grant comes before the window is built, and the finally block revokes it even when
        // an assertion fails.
        LicensedEdition.grant();
        try {
            AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
            window.reloadConnections();
            Tree tree = window.getConnectionTree().getTree();
            // Each child call expands its item before returning, so the next level's items are
            // loaded before they are searched: server, then database, then collection.
            tree.setSelection(child(child(child(tree.getItems(), "Shop server").getItems(), "shop").getItems(), "orders"));

            List<String> prompts = PromptCloser.closeWhile(Display.getDefault(), () -> window.openAggregation());

            // The editor is the control of the selected tab in the active folder; the cast fails
            // if another kind of tab was opened.
            AggregationHost editor = (AggregationHost) window.getTabManager().getActiveFolder().getSelection().getControl();
            assertEquals(List.of(), prompts);
            assertEquals(List.of("shop", "orders"), List.of(editor.getDatabaseName(), editor.getCollectionName()));
            // the indexes are read on a timer: they are let in before the server goes
            for (long end = System.currentTimeMillis() + 60000; editor.stackLayout.topControl != editor.indexesPanel
                    && System.currentTimeMillis() < end;) {
                // Unlike waitFor, this loop never sleeps: it keeps dispatching until the indexes
                // panel is on top or 60 seconds pass.
                Display.getDefault().readAndDispatch();
            }
        } finally {
            // Cleanup runs in reverse order of setup, and the server shuts down only after the
            // connection entry is gone.
            LicensedEdition.revoke();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /** Behind the gate with no collection selected, the editor tells the user to select one and opens no tab. */
    @Test
    void withNoCollectionSelectedTheEditorAsksForOne() {
        // The grant is made but no tree item is selected, so openAggregation has no collection to
        // open on.
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        try {
            int tabs = window.getTabManager().getActiveFolder().getTabs().length;
            List<String> prompts = PromptCloser.closeWhile(Display.getDefault(), () -> window.openAggregation());
            // A single prompt titled Aggregation is expected, and no upgrade prompt, which shows
            // the gate was passed.
            assertEquals(List.of("Aggregation"), prompts);
            assertEquals(tabs, window.getTabManager().getActiveFolder().getTabs().length);
        } finally {
            // The shell is disposed before the grant is revoked, so no widget of this window
            // outlives the licensed state.
            window.getShell().dispose();
            LicensedEdition.revoke();
        }
    }

    /** The stage's hint toggle is ticked while hints are on; a click turns them off and unticks it. */
    @Test
    void theStageHintToggleShowsWhetherHintsAreOn() {
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        AppPreferences.getInstance().getStore().putInt("feature_tour_aggregation_tab", 1);
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        try {
            // This overload opens the editor directly on a connection, database and collection,
            // without using the tree.
            AggregationHost editor = window.openAggregation(window.getShell(),
                    ConnectionManager.getInstance().loadConnection(config.getId(), false), "shop", "orders", "test");
            ToolItem toggle = hintBar(editor).getHintToggleButton();
            // A newly opened editor starts with hints on, and its toggle reflects that.
            assertTrue(editor.isAutoSuggestEnabled());
            assertTrue(toggle.getSelection());

            // notifyListeners does not change a tool item's state, so the untick a real click
            // would cause is applied first.
            toggle.setSelection(false);
            Event click = new Event();
            // Setting event.widget lets a listener that reads the event's source find the toggle.
            click.widget = toggle;
            toggle.notifyListeners(SWT.Selection, click);
            assertFalse(editor.isAutoSuggestEnabled());
            // After the handler runs, the toggle is still unticked: the handler keeps the button
            // and the editor's state in step.
            assertFalse(toggle.getSelection());
            // the indexes are read on a timer: they are let in before the editor goes
            for (long end = System.currentTimeMillis() + 60000; editor.stackLayout.topControl != editor.indexesPanel
                    && System.currentTimeMillis() < end;) {
                Display.getDefault().readAndDispatch();
            }
        } finally {
            window.getShell().dispose();
            LicensedEdition.revoke();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /** An editor restored with its hints turned off keeps them off in its stages (their toggle was ticked and they suggested). */
    @Test
    void hintsTurnedOffStayOffInTheRestoredEditor() throws Exception {
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        AppPreferences.getInstance().getStore().putInt("feature_tour_aggregation_tab", 1);
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        try {
            AggregationHost editor = window.openAggregation(window.getShell(),
                    ConnectionManager.getInstance().loadConnection(config.getId(), false), "shop", "orders", "test");
            // Hints are turned off before saveState, so the saved state carries the off setting.
            editor.setAutoSuggestEnabled(false);

            // createContent builds a second editor from the saved state in the same parent, with
            // the window passed through the context, so two editors exist at once.
            AggregationHost restored = t3.utils.state.Stateful.createContent(AggregationHost.class, editor.saveState(),
                    new TabContext("parent", editor.getParent(), "appWindow", window));
            assertFalse(hintBar(restored).getHintToggleButton().getSelection());
            // the indexes are read on a timer: they are let in before the server goes
            waitFor(() -> editor.stackLayout.topControl == editor.indexesPanel && restored.stackLayout.topControl == restored.indexesPanel);
        } finally {
            window.getShell().dispose();
            LicensedEdition.revoke();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /**
     * A collection tab's Open query in... Aggregation Editor opens the editor on the collection with
     * the query's parts as its stages, the empty ones left out (it opened another collection tab);
     * the projection comes last, so a projection without the sort field keeps the find's order.
     */
    @Test
    void aCollectionTabsQueryOpensInTheEditorAsItsStages() throws Exception {
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        AppPreferences.getInstance().getStore().putInt("feature_tour_aggregation_tab", 1);
        LicensedEdition.grant();
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
            // Four documents with qty 9, 7, 8 and 6 and _id 1 to 4: every one passes the filter
            // qty > 5.
            connection.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("_id", 1).append("qty", 9),
                    new Document("_id", 2).append("qty", 7), new Document("_id", 3).append("qty", 8), new Document("_id", 4).append("qty", 6)));
            DocumentTab tab = window.openDocument(connection, "shop", "orders", "test");
            tab.setQueryText("{qty: {$gt: 5}}");
            tab.setProjectionText("{name: 1}");
            tab.setSortText("{qty: -1}");
            tab.setLimit(3);
            // The Open query in menu is reached from the tab's action bar by going up two parents.
            Menu openIn = tab.getActionBar().getParent().getParent().getMenu();
            // The menu item is looked up by its text and selected inside closeWhile; orElseThrow
            // fails the test if the item is missing.
            List<String> prompts = PromptCloser.closeWhile(display, () -> Arrays.stream(openIn.getItems())
                    .filter(item -> "Aggregation Editor".equals(item.getText())).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, new Event()));

            AggregationHost editor = (AggregationHost) window.getTabManager().getActiveTabItem().getControl();
            assertEquals(List.of(), prompts);
            assertEquals(List.of("shop", "orders"), List.of(editor.getDatabaseName(), editor.getCollectionName()));
            // All four parts of the query are filled in, so four stages result, with $project
            // placed after $sort and $limit.
            assertEquals(List.of("$match", "$sort", "$limit", "$project"), editor.stages.stream().map(PipelineStage::getOperator).toList());
            // Both sides are parsed, so spacing and quoting in the stage text do not affect the
            // comparison.
            assertEquals(Document.parse("{qty: {$gt: 5}}"), Document.parse(editor.stages.get(0).getSpecification()));
            editor.runPipeline();
            // The first PipelineOutputPanel in widget-tree order is the one that shows the run's
            // result.
            PipelineOutputPanel output = all(editor, PipelineOutputPanel.class).get(0);
            // The wait checks for a result set as well as for results, so the documents are read
            // only after the result set has arrived.
            waitFor(() -> output.hasResults() && output.getDocument().getResultSet() != null);
            // Traced: all four pass qty > 5; sorting by qty descending gives 9, 8, 7, 6, that is
            // _id 1, 3, 2, 4; limit 3 keeps 1, 3, 2; then {name: 1} keeps only _id and leaves that
            // order as it is.
            assertEquals(List.of(1, 3, 2), output.getDocument().getResultSet().getDocuments().stream()
                    .map(document -> document.findChild("_id").getValue()).toList());
            // the indexes are read on a timer: they are let in before the server goes
            waitFor(() -> editor.stackLayout.topControl == editor.indexesPanel);
        } finally {
            window.getShell().dispose();
            LicensedEdition.revoke();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /**
     * The pipeline output's Export Documents opens the export of the pipeline on the editor's
     * database, whose run writes the documents the pipeline returns.
     */
    @Test
    void thePipelineOutputExportsItsDocuments(@TempDir Path dir) throws Exception {
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        connection.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("item", "pen").append("qty", 5),
                new Document("item", "ink").append("qty", 1)));
        AppPreferences.getInstance().getStore().putInt("feature_tour_aggregation_tab", 1);
        // The export's default path is pointed at the temporary directory, so the written file can
        // be found there.
        PreferencesManager.getInstance().getStore("ExportTab").storeProperty("defaultPath", dir.toString());
        LicensedEdition.grant();
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        // The shells that already exist are recorded so the timer can pick out the export wizard
        // as a new shell.
        List<Shell> before = List.of(display.getShells());
        // the export wizard's default button, Configure, opens the export's tab
        Runnable configure = new Runnable() {
            public void run() {
                // The runnable schedules itself again before it clicks, so it keeps polling every
                // 200 ms until timerExec(-1, configure) cancels it.
                display.timerExec(200, this);
                for (Shell wizard : display.getShells())
                    if (!before.contains(wizard) && wizard.isVisible() && wizard.getDefaultButton() != null)
                        wizard.getDefaultButton().notifyListeners(SWT.Selection, new Event());
            }
        };
        try {
            AggregationHost editor = window.openAggregation(window.getShell(), connection, "shop", "orders", "test");
            editor.stages.get(0).setSpecification("{ qty: { $gt: 2 } }");
            editor.runPipeline();
            PipelineOutputPanel output = all(editor, PipelineOutputPanel.class).get(0);
            waitFor(output::hasResults);
            Menu menu = output.getDocument().getViewer().getTree().getMenu();
            // Show is fired by hand so that any listener that fills the menu when it opens runs
            // before its items are searched.
            menu.notifyListeners(SWT.Show, new Event());
            Event select = new Event();
            select.widget = Arrays.stream(menu.getItems()).filter(item -> "Export Documents".equals(item.getText())).findFirst().orElseThrow();
            // The timer is started before the click because notifyListeners returns only when the
            // handler does; timers still fire in any event loop the handler runs, so the wizard
            // can be confirmed from there.
            display.timerExec(200, configure);
            select.widget.notifyListeners(SWT.Selection, select);
            // A delay of -1 cancels the pending timer, so Configure is not clicked in later
            // dialogs.
            display.timerExec(-1, configure);

            Control exportTab = window.getTabManager().getActiveTabItem().getControl();
            // The Run item is searched across every toolbar under the export tab, because its
            // toolbar is not known in advance.
            ToolItem run = all(exportTab, ToolBar.class).stream().flatMap(bar -> Arrays.stream(bar.getItems()))
                    .filter(item -> "Run".equals(item.getText())).findFirst().orElseThrow();
            run.notifyListeners(SWT.Selection, new Event());
            // The expected name is database.collection.aggregate([N stages]).json, with N being
            // the single stage set above.
            Path file = dir.resolve("shop.orders.aggregate([1 stages]).json");
            // The file is read only once it is non-empty and ends in a closing brace, so a file
            // still being written is not read.
            waitFor(() -> file.toFile().length() > 0 && Files.readString(file).trim().endsWith("}"));
            assertTrue(Files.exists(file), file.toString());
            // Only pen is expected, because its qty of 5 passes qty > 2 and ink's qty of 1 does
            // not; the regex removes everything up to the colon and opening quote, plus the
            // closing quote and any comma.
            assertEquals(List.of("pen"), List.of(Files.readString(file).split("\\n")).stream().filter(line -> line.contains("item"))
                    .map(line -> line.replaceAll(".*: \"|\",?$", "")).toList());
        } finally {
            // Cancelling again covers a failure before the first cancel; cancelling a runnable
            // that is not scheduled does nothing.
            display.timerExec(-1, configure);
            window.getShell().dispose();
            LicensedEdition.revoke();
            // The default path is set back to null so later exports do not write into a directory
            // that is deleted after the test.
            PreferencesManager.getInstance().getStore("ExportTab").storeProperty("defaultPath", null);
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /** The pipeline output's clock shows how long its documents took to read (after every run it read 0:00:00.000). */
    @Test
    void thePipelineOutputsClockShowsTheTimeOfTheRead() throws Exception {
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        // documents large enough that reading a page takes some milliseconds
        connection.getDatabase("shop").getCollection("orders").insertMany(java.util.stream.IntStream.range(0, 50)
                .mapToObj(i -> new Document("qty", i).append("lines", java.util.Collections.nCopies(5000, i))).toList());
        AppPreferences.getInstance().getStore().putInt("feature_tour_aggregation_tab", 1);
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        try {
            AggregationHost editor = window.openAggregation(window.getShell(), connection, "shop", "orders", "test");
            editor.stages.get(0).setSpecification("{ qty: { $gte: 0 } }");
            editor.runPipeline();
            PipelineOutputPanel output = all(editor, PipelineOutputPanel.class).get(0);
            waitFor(() -> output.hasResults() && output.getDocument().getResultSet() != null);

            // The first Label under the timing control holds the elapsed time; the test requires
            // only that it is not zero.
            assertNotEquals("0:00:00.000", all(output.getDocument().getTiming(), Label.class).get(0).getText());
            // the indexes are read on a timer: they are let in before the server goes
            waitFor(() -> editor.stackLayout.topControl == editor.indexesPanel);
        } finally {
            window.getShell().dispose();
            LicensedEdition.revoke();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /** A stage with a regular expression that holds escaped slashes runs (its "//" was taken for a comment, so the stage was invalid). */
    @Test
    void aStageWithEscapedSlashesInARegularExpressionRuns() throws Exception {
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        connection.getDatabase("shop").getCollection("links").insertMany(List.of(new Document("url", "https://shop.example"),
                new Document("url", "ftp://shop.example")));
        AppPreferences.getInstance().getStore().putInt("feature_tour_aggregation_tab", 1);
        LicensedEdition.grant();
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            AggregationHost editor = window.openAggregation(window.getShell(), connection, "shop", "links", "test");
            editor.stages.get(0).setSpecification("{ url: /^https:\\/\\// }");
            PipelineOutputPanel output = all(editor, PipelineOutputPanel.class).get(0);
            // The run and the wait both happen inside closeWhile, so an error prompt raised during
            // the run is caught and listed; the Callable's checked exception is wrapped because a
            // Runnable cannot throw it.
            List<String> prompts = PromptCloser.closeWhile(display, () -> {
                editor.runPipeline();
                try {
                    waitFor(() -> output.hasResults() && output.getDocument().getResultSet() != null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });

            assertEquals(List.of(), prompts);
            // Only the https document matches; the ftp one fails the anchored prefix.
            assertEquals(List.of("https://shop.example"), output.getDocument().getResultSet().getDocuments().stream()
                    .map(document -> document.findChild("url").getValue()).toList());
            // the indexes are read on a timer: they are let in before the server goes
            waitFor(() -> editor.stackLayout.topControl == editor.indexesPanel);
        } finally {
            window.getShell().dispose();
            LicensedEdition.revoke();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /** The controls of the type under the control, in the order of the widget tree. */
    private static <T> List<T> all(Control control, Class<T> type) {
        // Depth-first and pre-order: the control itself is checked before its children, so a
        // parent comes before its descendants.
        List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(control))
            found.add(type.cast(control));
        // A control that is not a Composite has no children to walk, so the loop runs over an
        // empty array and the recursion stops there.
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0])
            found.addAll(all(child, type));
        return found;
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The wait lasts up to 60 seconds and returns silently on timeout, so the assertion that
        // follows is what fails; an exception thrown by the condition passes straight out.
        for (long end = System.currentTimeMillis() + 60000; !done.call() && System.currentTimeMillis() < end;) {
            // readAndDispatch returns false when no event is pending; the 20 ms sleep then keeps
            // the loop from spinning.
            if (!Display.getDefault().readAndDispatch())
                Thread.sleep(20);
        }
    }

    private static EditorHintBar hintBar(Control control) {
        // The search is depth-first and returns the first EditorHintBar found, or null when the
        // subtree has none.
        if (control instanceof EditorHintBar)
            return (EditorHintBar) control;
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0])
            if (hintBar(child) != null)
                return hintBar(child);
        return null;
    }

    /** The child item with the text, its children read as a click on its arrow reads them. */
    private static TreeItem child(TreeItem[] items, String text) {
        // The first item whose text matches exactly is taken; a missing item throws
        // NoSuchElementException.
        TreeItem item = Arrays.stream(items).filter(candidate -> text.equals(candidate.getText())).findFirst().orElseThrow();
        Event expand = new Event();
        expand.item = item;
        // SWT's setExpanded sends no Expand event, so the event is fired on the tree with item
        // set, letting its expand listener load the children as a user's click would.
        item.getParent().notifyListeners(SWT.Expand, expand);
        item.setExpanded(true);
        return item;
    }
}
