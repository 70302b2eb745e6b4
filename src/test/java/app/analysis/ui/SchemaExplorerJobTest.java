/*
 * Covers the schema explorer through real SWT widgets and an in-memory MongoDB server that holds
 * three shop.items documents, set up anew in start. closePrompts records the titles of dialogs
 * opened after setup and closes them, re-arming itself every 200 ms until stop cancels it. Most
 * tests build an AppWindow and an AnalysisEditor, get a SavedAnalysis from analyzeItems, show it,
 * and then check the result tree, menus, inspector labels, log text or the recorded prompts. Tests
 * that go past the upgrade prompts run inside PaidEditions.run or between LicensedEdition.grant
 * and revoke. The helpers child, labels and folder walk the widget trees.
 */
package app.analysis.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.LicensedEdition;
import app.utils.PaidEditions;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import stubs.MongoLauncher;
import t3.analysis.AnalysisListener;
import t3.analysis.AnalysisTask;
import t3.f.analysis.FieldNode;
import t3.f.analysis.SavedAnalysis;
import t3.schema.AnalysisConfig;
import t3.schema.SampleMode;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.state.StatefulFactoryRegistry;
import t3.utils.state.TabContext;

/**
 * The schema explorer: the main window's "Schema" entry asks for the upgrade in the free edition;
 * the explorer's tab lists the fields of a sampled collection with their ratios and types, and a
 * query from a field (the collection tab) asks for the upgrade too; Generate Documentation's Cancel
 * stops the report; Reconnect after a Disconnect connects again.
 */
class SchemaExplorerJobTest {

    private MongoServer server;
    private OpenConnection connection;
    private Display display;
    /**
     * Titles are appended in the order the dialogs were handled, and the assertions compare whole
     * lists, so both count and order matter.
     */
    private final List<String> prompts = new ArrayList<>();
    private Runnable closePrompts;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        // The name field is a string in two documents and an Int32 in one, so it has multiple
        // types; size appears in one of three documents, so its ratio is 1/3, shown as 0.33.
        connection.getDatabase("shop").getCollection("items").insertMany(List.of(
                new Document("_id", 1).append("name", "a").append("size", 3),
                new Document("_id", 2).append("name", "b"),
                new Document("_id", 3).append("name", 7)));
        display = Display.getDefault();
        // The registry is a single shared instance that outlives each test, so the factory is
        // registered only when it is not there yet.
        if (StatefulFactoryRegistry.getInstance().findFactory("AnalysisTab") == null) {
            StatefulFactoryRegistry.getInstance().register(new AnalysisTab());
        }
        // The shells open now are taken as a snapshot, so closePrompts only touches shells opened
        // later in the test.
        List<Shell> before = List.of(display.getShells());
        closePrompts = new Runnable() {
            public void run() {
                for (Shell prompt : display.getShells()) {
                    // Shells without a parent, such as the ones made with new Shell(display), are
                    // skipped, so only child dialogs are recorded and closed.
                    if (!before.contains(prompt) && !prompt.isDisposed() && prompt.getParent() != null) {
                        prompts.add(prompt.getText());
                        prompt.close();
                    }
                }
                // The runnable re-arms itself, so dialogs that open later, one after another, are
                // closed too.
                display.timerExec(200, this);
            }
        };
    }

    @AfterEach
    void stop() {
        // Cancels the pending run of closePrompts, so it does not fire during the next test with
        // this test's snapshot and list.
        display.timerExec(-1, closePrompts);
        server.shutdown();
    }

    @Test
    void theSchemaEntryAsksForTheUpgradeInTheFreeEdition() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        int tabs = folder.getTabs().length;

        // The timer is armed before the call, so a prompt that showSchema opens and waits on is
        // closed from the timer.
        display.timerExec(200, closePrompts);
        window.showSchema();

        assertEquals(List.of("Upgrade to unlock"), prompts);
        // An unchanged tab count shows that no schema tab was opened behind the prompt.
        assertEquals(tabs, folder.getTabs().length);
    }

    @Test
    void theExplorerListsTheSampledFieldsWithTheirRatiosAndTypes() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        AnalysisEditor editor = new AnalysisTab().createPage(new TabContext("parent", shell, "appWindow", window));
        SavedAnalysis analysis = analyzeItems();

        // nothing to document before a result: Generate Documentation waits for it
        assertFalse(editor.docsButton.isEnabled());
        // the inspector beside the fields is not in the free edition: it asks for the upgrade
        display.timerExec(200, closePrompts);
        editor.showResult(analysis);
        assertTrue(editor.docsButton.isEnabled());

        TreeItem root = editor.resultPanel.resultTree.getItem(0);
        List<String> rows = new ArrayList<>();
        for (TreeItem field : root.getItems()) {
            rows.add(field.getText(0) + " " + field.getText(1) + " " + field.getText(2));
        }
        assertEquals(List.of("_id 1 Int32", "name 1 Multiple types", "size 0.33 Int32"), rows);
        assertEquals(List.of("Upgrade to unlock"), prompts);

        // a query from a field opens its documents in a collection tab, which is not in the free
        // edition either
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        int tabs = folder.getTabs().length;
        // The third row is the size field; exploring it should open no collection tab and add a
        // second upgrade prompt.
        editor.resultPanel.exploreNode((FieldNode) root.getItems()[2].getData(), Optional.empty());
        assertEquals(List.of("Upgrade to unlock", "Upgrade to unlock"), prompts);
        assertEquals(tabs, folder.getTabs().length);
        shell.dispose();
    }

    /** Behind the gate, toolbar Schema opens on the collection selected in the connection tree. */
    @Test
    void theSchemaEntryOpensOnTheCollectionSelectedInTheTree() {
        // A separate server is registered in the connection manager under a name, so that the
        // connection tree shows it after reloadConnections.
        MongoServer launched = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setName("Schema server");
        config.setHostAndPort("127.0.0.1", String.valueOf(launched.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        OpenConnection shop = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        shop.getDatabase("crm").getCollection("leads").insertOne(new Document("_id", 1));
        shop.getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1));
        // The grant, the registered connection and the launched server are all undone in the
        // finally block, so they do not reach later tests.
        LicensedEdition.grant();
        try {
            AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
            window.reloadConnections();
            Tree tree = window.getConnectionTree().getTree();
            // Each child call expands its level so that the next level's items exist: server, then
            // database, then collection.
            tree.setSelection(child(child(child(tree.getItems(), "Schema server").getItems(), "shop").getItems(), "items"));

            window.showSchema();

            AnalysisEditor editor = (AnalysisEditor) window.getTabManager().getActiveFolder().getSelection().getControl();
            // The source combo is found by position: the second child of the first composite in
            // the editor's container.
            Combo source = (Combo) ((Composite) editor.container.getChildren()[0]).getChildren()[1];
            assertEquals("shop.items", source.getText());
        } finally {
            LicensedEdition.revoke();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            launched.shutdown();
        }
    }

    /** On a server of 3.2 or later, which has $sample, Analyze offers Random sampling and starts with it. */
    @Test
    void randomSamplingIsOfferedOnAServerThatHasSample() {
        // The connection is registered so that the tab's connectionId can be resolved; it is
        // removed again in the finally block.
        ConnectionManager.getInstance().getConnections().put(connection.getConfig());
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        AnalysisTab tab = new AnalysisTab();
        tab.put("connectionId", connection.getId().toString());
        tab.put("database", "shop");
        tab.put("collection", "items");
        try {
            AnalysisEditor editor = tab.createPage(new TabContext("parent", shell, "appWindow", window));
            // The options page is taken to be the second child of the container.
            assertEquals("Random", ((AnalysisOptionsPage) editor.container.getChildren()[1]).analysisCombo.getText());
        } finally {
            shell.dispose();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(connection.getId()));
        }
    }

    /** Edit Comment in a field's menu opens the inspector's Comments tab on the field's comment. */
    @Test
    void editCommentOpensTheCommentsTab() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        PaidEditions.run(() -> {
            AnalysisEditor editor = new AnalysisTab().createPage(new TabContext("parent", shell, "appWindow", window));
            editor.showResult(analyzeItems());
            Tree tree = editor.resultPanel.resultTree;
            // Selects the third field row, which is size.
            tree.setSelection(tree.getItem(0).getItems()[2]);
            // The Show event lets the menu fill its items as it does when it opens, before they
            // are searched.
            editor.resultPanel.contextMenu.notifyListeners(SWT.Show, new Event());
            Arrays.stream(editor.resultPanel.contextMenu.getItems()).filter(item -> item.getText().startsWith("Edit Comment")).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, new Event());
            assertEquals("Comments", folder(editor.resultPanel).getSelection().getText());
        });
        shell.dispose();
    }

    /**
     * An array of Int32 and Double elements: "... with elements of type" Multiple types, in the
     * array's menu, explores the documents whose array holds numbers (it asked for $type -1).
     */
    @Test
    void exploringAnArrayOfMixedNumbersFindsItsDocuments() {
        // Document 1 gets an array of an Int32 and a Double, and document 2 an array holding a
        // string, so exactly one document has an array of numbers.
        connection.getDatabase("shop").getCollection("items").updateOne(new Document("_id", 1), new Document("$set", new Document("scores", List.of(1, 2.5))));
        connection.getDatabase("shop").getCollection("items").updateOne(new Document("_id", 2), new Document("$set", new Document("scores", List.of("x"))));
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        List<String> filters = new ArrayList<>();
        PaidEditions.run(() -> {
            AnalysisEditor editor = new AnalysisTab().createPage(new TabContext("parent", shell, "appWindow", window));
            // The consumer is swapped for one that only captures the filter, so no collection tab
            // is opened; the original is put back in the finally block.
            SchemaAnalyzerBase.QueryConsumer consumer = editor.explorer.consumer;
            editor.explorer.consumer = (analysis, filter, tabs) -> filters.add(filter);
            try {
                editor.showResult(analyzeItems());
                Tree tree = editor.resultPanel.resultTree;
                TreeItem scores = child(tree.getItem(0).getItems(), "scores");
                tree.setSelection(child(scores.getItems(), "Array"));
                editor.resultPanel.contextMenu.notifyListeners(SWT.Show, new Event());
                Arrays.stream(editor.resultPanel.contextMenu.getItems()).filter(item -> item.getText().startsWith("... with elements of type")).findFirst().orElseThrow()
                        .notifyListeners(SWT.Selection, new Event());
            } finally {
                editor.explorer.consumer = consumer;
            }
        });
        assertEquals(1, filters.size());
        // The captured filter, parsed and run against the collection, must match exactly one
        // document, the one with _id 1.
        assertEquals(1, connection.getDatabase("shop").getCollection("items").countDocuments(Document.parse(filters.get(0))), filters.get(0));
        shell.dispose();
    }

    /**
     * A field of Decimal128 values: the inspector of its Decimal128 type shows their smallest and
     * largest value (the values never reached that type's statistics, which showed NaN).
     */
    @Test
    void theInspectorShowsTheValuesOfDecimalNumbers() {
        // Two documents get Decimal128 prices of 1.5 and 4; the third has no price.
        connection.getDatabase("shop").getCollection("items").updateOne(new Document("_id", 1), new Document("$set", new Document("price", new Decimal128(new BigDecimal("1.5")))));
        connection.getDatabase("shop").getCollection("items").updateOne(new Document("_id", 2), new Document("$set", new Document("price", new Decimal128(new BigDecimal("4")))));
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        List<String> shown = new ArrayList<>();
        PaidEditions.run(() -> {
            AnalysisEditor editor = new AnalysisTab().createPage(new TabContext("parent", shell, "appWindow", window));
            editor.showResult(analyzeItems());
            Tree tree = editor.resultPanel.resultTree;
            TreeItem price = child(tree.getItem(0).getItems(), "price");
            tree.setSelection(child(child(price.getItems(), "Numeric").getItems(), "Decimal128"));
            // setSelection sends no selection event in SWT, so one is sent explicitly to make the
            // inspector show the selected type.
            tree.notifyListeners(SWT.Selection, new Event());
            labels(editor.resultPanel, shown);
        });
        // The labels are found in layout order, so the four checked texts follow "Minimum Value"
        // directly.
        int minimum = shown.indexOf("Minimum Value");
        assertEquals(List.of("Minimum Value", "1.5", "Maximum Value", "4.0"), shown.subList(minimum, minimum + 4));
        shell.dispose();
    }

    /** The texts of the labels under the composite, in the order they are laid out. */
    private static void labels(Composite parent, List<String> texts) {
        // Depth-first, in each composite's child order; texts are appended to the caller's list.
        for (Control child : parent.getChildren()) {
            if (child instanceof Label) {
                texts.add(((Label) child).getText());
            } else if (child instanceof Composite) {
                labels((Composite) child, texts);
            }
        }
    }

    /** The first tab folder under the composite. */
    private static CTabFolder folder(Composite parent) {
        for (Control child : parent.getChildren()) {
            // Depth-first: a CTabFolder child is returned as it is, any other composite is
            // searched; null when none is found.
            CTabFolder found = child instanceof CTabFolder ? (CTabFolder) child : child instanceof Composite ? folder((Composite) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * In a main window of 1280 x 1024, the log under Run Analysis and Generate Documentation shows
     * its line whole (beside them it had a few pixels and wrapped letter by letter).
     */
    @Test
    void theLogShowsItsLineWhole() {
        PaidEditions.run(() -> {
            AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
            // The size is set before open so that the layout is done at 1280 x 1024.
            window.getShell().setSize(1280, 1024);
            window.open();
            window.showSchema();
            AnalysisEditor editor = (AnalysisEditor) window.getTabManager().getActiveFolder().getSelection().getControl();
            // no collection is selected in the tree: the log says to pick one
            editor.runAnalysis();
            // Pending events are drained so that the log text and the layout are up to date before
            // they are measured.
            while (display.readAndDispatch()) {
            }
            Label log = editor.progress.log;
            assertEquals("Select a source collection or view", log.getText());
            // A width at least equal to the preferred width means the line fits without wrapping.
            assertTrue(log.getSize().x >= log.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, log.getSize() + " for " + log.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            window.getShell().dispose();
        });
    }

    /** An analysis that fails (its query is not JSON) says so in the log, as its summary does. */
    @Test
    void aFailedAnalysisSaysSoInTheLog() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        AnalysisEditor editor = new AnalysisTab().createPage(new TabContext("parent", shell, "appWindow", window));
        AnalysisConfig source = AnalysisConfig.forCollection("shop", "items");
        source.attach(null, connection, true);
        display.timerExec(200, closePrompts);
        // The query "{ qty:" is not valid JSON, so the analysis fails; the limit of 100 covers the
        // three documents.
        editor.explorer.startAnalysis(editor, shell, source, "{ qty:", "{}", SampleMode.ALL_DOCS, 100, false);
        Label log = editor.progress.log;
        // Waits up to 60 seconds for an outcome line starting with "Analysis ", pumping events and
        // waking every 20 ms when idle.
        for (long end = System.currentTimeMillis() + 60000; !log.getText().startsWith("Analysis ") && System.currentTimeMillis() < end;) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
        assertEquals("Analysis failed", log.getText());
        // The failure also opens a dialog with that title, which closePrompts recorded.
        assertTrue(prompts.contains("Analysis failed"), prompts.toString());
        shell.dispose();
    }

    /** The child item with the text, its children read as a click on its arrow reads them. */
    private static TreeItem child(TreeItem[] items, String text) {
        // orElseThrow makes a missing text fail the test at once.
        TreeItem item = Arrays.stream(items).filter(candidate -> text.equals(candidate.getText())).findFirst().orElseThrow();
        Event expand = new Event();
        expand.item = item;
        // The Expand event carries the item, as a click on its arrow does, so that children filled
        // in on expansion are created before setExpanded shows them.
        item.getParent().notifyListeners(SWT.Expand, expand);
        item.setExpanded(true);
        return item;
    }

    /**
     * Reconnect after the connection was closed (Disconnect in the tree): once OK'd, it connects
     * again, says so, and can be pressed again.
     */
    @Test
    void reconnectAfterADisconnectSaysSoAndCanBeUsedAgain() {
        ConnectionManager.getInstance().getConnections().put(connection.getConfig());
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        AnalysisEditor editor = new AnalysisTab().createPage(new TabContext("parent", shell, "appWindow", window));
        SavedAnalysis analysis = analyzeItems();
        // closePrompts runs only around showResult; it is then cancelled and the list cleared, so
        // only the reconnect dialogs are recorded.
        display.timerExec(200, closePrompts);
        editor.showResult(analysis);
        display.timerExec(-1, closePrompts);
        prompts.clear();
        // Closing the connection puts it in the state it is in after a Disconnect in the tree.
        connection.close();
        // the question and the outcome are answered with their default button, OK
        List<Shell> answered = new ArrayList<>();
        Runnable pressOk = new Runnable() {
            public void run() {
                // The timer is re-armed first, so later dialogs are still handled even if pressing
                // this one throws.
                display.timerExec(200, this);
                for (Shell prompt : display.getShells()) {
                    // The answered list makes each dialog be pressed once, and only visible
                    // dialogs with a default button are pressed.
                    if (!answered.contains(prompt) && prompt.isVisible() && prompt.getDefaultButton() != null) {
                        answered.add(prompt);
                        prompts.add(prompt.getText());
                        // The press is posted with asyncExec rather than sent from inside the
                        // timer, so the dialog's own event loop handles it.
                        display.asyncExec(() -> prompt.getDefaultButton().notifyListeners(SWT.Selection, new Event()));
                    }
                }
            }
        };
        display.timerExec(200, pressOk);
        try {
            editor.resultPanel.reconnectItem.notifyListeners(SWT.Selection, new Event());
            // Waits until both the question and the outcome have been answered, or 60 seconds.
            for (long end = System.currentTimeMillis() + 60000; prompts.size() < 2 && System.currentTimeMillis() < end;) {
                if (!display.readAndDispatch()) {
                    display.timerExec(20, () -> { });
                    display.sleep();
                }
            }
            assertEquals(List.of("Reconnect to server", "Reconnect done"), prompts);
            assertTrue(editor.resultPanel.reconnectItem.isEnabled());
        } finally {
            // Cancels pressOk and drops the connection from the manager, so nothing is left for
            // later tests.
            display.timerExec(-1, pressOk);
            shell.dispose();
            ConnectionManager.getInstance().reset(connection.getId());
            ConnectionManager.getInstance().getConnections().removeAll(List.of(connection.getId()));
        }
    }

    /**
     * Generate Documentation: Cancel while the report is written closes the dialog and stops the
     * writer, whose progress no longer goes to the closed dialog.
     */
    @Test
    void cancelWhileTheReportIsWrittenStopsIt(@TempDir Path dir) throws InterruptedException {
        SavedAnalysis analysis = analyzeItems();
        Shell shell = new Shell(display);
        GenerateDocsDialog dialog = new GenerateDocsDialog(shell, null, analysis);
        // Without blocking, open returns at once and the test can press the dialog's buttons
        // itself.
        dialog.setBlockOnOpen(false);
        dialog.open();
        dialog.fileText.setText(dir.resolve("items.docx").toString());
        // okPressed starts writing the report; Cancel is then found among the default button's
        // siblings by its label.
        dialog.okPressed();
        Arrays.stream(dialog.getShell().getDefaultButton().getParent().getChildren())
                .filter(b -> ((Button) b).getText().equals(IDialogConstants.CANCEL_LABEL)).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
        // About a second in all: events are drained and then 50 ms slept, twenty times, giving a
        // writer that was not stopped time to create the file.
        for (int i = 0; i < 20; i++) {
            while (display.readAndDispatch()) {
            }
            Thread.sleep(50);
        }
        assertFalse(dir.resolve("items.docx").toFile().exists());
        shell.dispose();
    }

    /** Samples every document of shop.items, as the explorer's Analyze does, and returns the result. */
    private SavedAnalysis analyzeItems() {
        AnalysisConfig source = AnalysisConfig.forCollection("shop", "items");
        source.attach(null, connection, true);
        // A one-element array lets the anonymous listener store the result in a local of this
        // method.
        SavedAnalysis[] done = new SavedAnalysis[1];
        // run is called directly, so the analysis completes on this thread before the method
        // returns; only onComplete stores a result.
        new AnalysisTask(source, "{}", "{}", SampleMode.ALL_DOCS, 100, false, new AnalysisListener() {
            @Override
            public void onComplete(SavedAnalysis task) {
                done[0] = task;
            }

            @Override
            public void onAbort(SavedAnalysis task, String error) {
            }

            @Override
            public void onError(SavedAnalysis task, String error, Throwable t) {
            }
        }).run();
        // Null when the analysis aborted or failed, since those callbacks store nothing.
        return done[0];
    }
}
