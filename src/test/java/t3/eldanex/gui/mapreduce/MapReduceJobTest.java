/*
 * Drives the map-reduce editor and its job tabs inside a real AppWindow against in-memory MongoDB
 * servers. start seeds shop.orders with two documents, builds the window, and schedules a
 * repeating 200 ms timer that closes every shell opened after setup and records its title in
 * prompts, so dialogs cannot block a test and tests can assert which dialogs appeared; stop
 * cancels that timer before disposing the window. Tests that must see the commands sent use
 * MapReduceBackend, a recording server that answers mapReduce itself. finishedJob runs a job and
 * pumps the display until the job's tab reports the end. The remaining tests cover the upgrade
 * gate, result trees and their label modes, the details dialog, saved state and job files.
 */
package t3.eldanex.gui.mapreduce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.LicensedEdition;
import app.utils.connman.Connection2;
import app.utils.XStreamSerializer;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.jobs.OutputAction;
import t3.utils.preferences.AppPreferences;
import t3.utils.settings.DefaultView;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

/**
 * The map-reduce editor against an in-memory server: the main window gates it behind the upgrade
 * prompt in the free edition, a job run from the editor reports the server's answer in its finished
 * job tab (the in-memory server has no mapReduce command, so the answer is its error), a job's
 * inline results show in its tab with their values, labelled by field, path or value, a job saved
 * to a file opens again, and an editor restored from its saved state holds the same job.
 */
class MapReduceJobTest {

    private MongoServer server;
    private OpenConnection connection;
    private Display display;
    private AppWindow window;
    /**
     * Titles of the shells closed by closePrompts, in the order they were found.
     */
    private final List<String> prompts = new ArrayList<>();
    /**
     * Reschedules itself on every run, so it must be cancelled with timerExec(-1) or it keeps
     * firing after the test.
     */
    private Runnable closePrompts;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        // Port 0 asks the system for a free port, which is read back with getLocalAddress.
        server.bind("127.0.0.1", 0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        // The connection is built straight from the config; tests that need the config in the
        // registry put it there themselves.
        connection = new OpenConnection(config);
        // Two orders, with qty 5 and 1, give jobs and filters such as qty greater than 2 something
        // to work on.
        connection.getDatabase("shop").getCollection("orders").insertMany(List.of(
                new Document("item", "a").append("qty", 5),
                new Document("item", "b").append("qty", 1)));
        display = Display.getDefault();
        window = new AppWindowFactory().createWindow(new TabContext("display", display));
        // Shells that exist at this point, the main window's included, are never closed by the
        // timer.
        List<Shell> before = List.of(display.getShells());
        closePrompts = new Runnable() {
            public void run() {
                for (Shell prompt : display.getShells()) {
                    if (!before.contains(prompt) && !prompt.isDisposed()) {
                        prompts.add(prompt.getText());
                        prompt.close();
                    }
                }
                // Reschedules itself, so prompts are closed every 200 ms for the whole test.
                display.timerExec(200, this);
            }
        };
        display.timerExec(200, closePrompts);
    }

    @AfterEach
    void stop() {
        // A negative delay cancels the pending run of closePrompts.
        display.timerExec(-1, closePrompts);
        // a result view still reading from a stopped server shows no error in a later test
        window.getShell().dispose();
        server.shutdown();
    }

    @Test
    void theMainWindowAsksForTheUpgradeInTheFreeEdition() {
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        int tabs = folder.getTabs().length;

        // openMapReduce returns null when the edition gate refuses; the modal prompt's event loop
        // lets the timer close it during the call.
        assertNull(window.openMapReduce(window.getShell(), connection, "shop", "orders"));

        assertEquals(List.of("Upgrade to unlock"), prompts);
        assertEquals(tabs, folder.getTabs().length);
    }

    @Test
    void aJobReportsTheServersAnswerInItsTab() {
        MapReduceEditor editor = new MapReduceEditor(window, window.getTabManager().getActiveFolder(), connection, "shop", "orders");

        JobTab job = finishedJob(editor);
        assertEquals(List.of(), prompts);
        // The in-memory server has no mapReduce, so the title carries the error marker and the
        // text view holds the server's no such command message; no dialog appears.
        assertEquals("[error] Finished job", job.getTitle());
        assertTrue(job.getTextView(false).getText().contains("no such command"), job.getTextView(false).getText());
    }

    @Test
    void showDetailsOfAFinishedJobListsItsSetOptions() {
        MapReduceEditor editor = new MapReduceEditor(window, window.getTabManager().getActiveFolder(), connection, "shop", "orders");
        JobTab job = finishedJob(editor);
        List<String> shown = new ArrayList<>();
        // the dialog is read, then closed, from its own event loop
        display.timerExec(-1, closePrompts);
        // Only a shell titled Parameters is read, and both its labels and its text fields go into
        // shown.
        display.asyncExec(() -> {
            for (Shell dialog : display.getShells()) {
                if ("Parameters".equals(dialog.getText())) {
                    shown.addAll(labelTexts(dialog));
                    all(dialog, Text.class).forEach(text -> shown.add(text.getText()));
                    dialog.close();
                }
            }
        });

        // The assertions right after this loop rely on the selection call returning only once the
        // dialog has been read and closed.
        for (Button button : all(job, Button.class)) {
            if ("Show details".equals(button.getText())) {
                button.notifyListeners(SWT.Selection, new Event());
            }
        }

        assertTrue(shown.containsAll(List.of("Input database:", "shop", "Input collection:", "orders")), shown.toString());
        // Options left unset, such as the input limit, are not listed.
        assertFalse(shown.contains("Input limit:"), shown.toString());
    }

    /** A server that records the mapReduce commands it gets and answers as a real one does. */
    static class MapReduceBackend extends MemoryBackend {

        /**
         * A thread-safe list, because commands are recorded on the server's network threads while
         * the test reads them on the UI thread.
         */
        final List<de.bwaldvogel.mongo.bson.Document> received = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Override
        public de.bwaldvogel.mongo.bson.Document handleCommand(io.netty.channel.Channel channel, String databaseName, String command,
                de.bwaldvogel.mongo.bson.Document query) {
            // Command names are matched ignoring case; every other command goes to the memory
            // backend unchanged.
            if ("mapReduce".equalsIgnoreCase(command)) {
                received.add(query);
                // The reply names the output collection totals and has ok 1.0, the shape of a
                // successful run that writes to a collection.
                return new de.bwaldvogel.mongo.bson.Document("result", "totals").append("timeMillis", 1).append("ok", 1.0);
            }
            return super.handleCommand(channel, databaseName, command, query);
        }
    }

    @Test
    void theShardedAndNonAtomicChecksAreSentInTheOutputDocument() {
        MapReduceBackend backend = new MapReduceBackend();
        MongoServer recording = new MongoServer(backend);
        recording.bind("127.0.0.1", 0);
        try {
            MapReduceEditor editor = editorOn(recording);
            MapReduceOptionsTab options = (MapReduceOptionsTab) editor.getTab(MapReduceOptionsTab.class);
            // The checkbox selections are set without firing listeners, so the job must read the
            // boxes' state when it builds the command.
            options.setOutput(OutputAction.MERGE, "totals");
            options.shardedCheck.setSelection(true);
            options.nonAtomicCheck.setSelection(true);

            finishedJob(editor);

            assertEquals(1, backend.received.size(), prompts.toString());
            // out is a sub-document that holds the action as its key, merge set to totals, beside
            // the two flags.
            de.bwaldvogel.mongo.bson.Document out = (de.bwaldvogel.mongo.bson.Document) backend.received.get(0).get("out");
            assertEquals("totals", out.get("merge"));
            assertEquals(true, out.get("sharded"), out.toString());
            assertEquals(true, out.get("nonAtomic"), out.toString());
        } finally {
            recording.shutdown();
        }
    }

    @Test
    void aJobIntoACollectionWithShardedTickedShowsItsResult() {
        MapReduceBackend backend = new MapReduceBackend();
        MongoServer recording = new MongoServer(backend);
        recording.bind("127.0.0.1", 0);
        try {
            MapReduceEditor editor = editorOn(recording);
            MapReduceOptionsTab options = (MapReduceOptionsTab) editor.getTab(MapReduceOptionsTab.class);
            options.setOutput(OutputAction.REPLACE, "totals");
            options.shardedCheck.setSelection(true);
            // Here the listener is fired too, so the form reacts to the tick as it would to a
            // click before the job runs.
            options.shardedCheck.notifyListeners(SWT.Selection, new Event());

            JobTab job = finishedJob(editor);

            assertEquals(1, backend.received.size());
            // The title has no error marker because the recording server answered ok.
            assertEquals("Finished job", job.getTitle());
            assertFalse(job.mapReduceTab.isDisposed());
            // one Show details button, and the collection view takes the tab's width (the results
            // pane it replaced left its button and a second column)
            job.setSize(800, 600);
            job.layout(true, true);
            assertEquals(1, all(job, Button.class).stream().filter(button -> "Show details".equals(button.getText())).count());
            // The expected width is the container's client area minus the layout's margin on both
            // sides.
            assertEquals(job.getContainer().getClientArea().width - 2 * ((GridLayout) job.getContainer().getLayout()).marginWidth,
                    job.mapReduceTab.getSize().x);
        } finally {
            recording.shutdown();
        }
    }

    /** A stage's sample (here map()'s output) reads as many input documents as the Preview limit of the options tab says. */
    @Test
    void aStageSampleReadsThePreviewLimitsNumberOfDocuments() {
        MapReduceBackend backend = new MapReduceBackend();
        MongoServer recording = new MongoServer(backend);
        recording.bind("127.0.0.1", 0);
        try {
            MapReduceEditor editor = editorOn(recording);
            ((MapReduceOptionsTab) editor.getTab(MapReduceOptionsTab.class)).previewLimitText.setText("3");

            ((MapTab) editor.getTab(MapTab.class)).showOutput();
            // showOutput does not wait for the sample; this loop pumps events until editor.running
            // clears or 60 seconds pass, sleeping the display while it is idle.
            for (long end = System.currentTimeMillis() + 60000; editor.running && System.currentTimeMillis() < end;) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }

            // Exactly one command reached the server, carrying the limit of 3 taken from the
            // preview field.
            assertEquals(1, backend.received.size());
            assertEquals(3, backend.received.get(0).get("limit"));
        } finally {
            recording.shutdown();
        }
    }

    /** An editor of shop.orders on the server. */
    private MapReduceEditor editorOn(MongoServer server) {
        // A fresh config on the given server's port; it is not put into the ConnectionManager
        // registry.
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        return new MapReduceEditor(window, window.getTabManager().getActiveFolder(), new OpenConnection(config), "shop", "orders");
    }

    /** Runs the editor's job and waits for its tab to report the end. */
    private JobTab finishedJob(MapReduceEditor editor) {
        // executeJob only starts the job, so the loop below waits for it.
        editor.executeJob();
        long end = System.currentTimeMillis() + 60000;
        // Waits up to 60 seconds while the job runs or the folder's item count is still 6, pumping
        // events and sleeping the display when none are queued.
        while ((editor.running || editor.tabFolder.getItemCount() == 6) && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // Drains any events still queued so the tab's final state is in place before it is read.
        while (display.readAndDispatch()) {
        }

        // If there are several job tabs, the last one in folder order is returned, and null if
        // there is none.
        JobTab job = null;
        for (CTabItem item : editor.tabFolder.getItems()) {
            if (item.getControl() instanceof JobTab) {
                job = (JobTab) item.getControl();
            }
        }
        return job;
    }

    /**
     * Collects every control of the given type in the tree; the search does not go below a match,
     * so controls of that type nested inside a match are not collected.
     */
    private static <T> List<T> all(Control control, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        } else if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    @Test
    void inlineResultsShowInTheJobTab() {
        MapReduceEditor editor = new MapReduceEditor(window, window.getTabManager().getActiveFolder(), connection, "shop", "orders");
        // the results show as a tree, the default view
        AppPreferences.getInstance().setDefaultView(DefaultView.TREE);
        // The tab is built directly with an empty parameter map and the title Sample, and its
        // results are set by hand instead of by a job run.
        JobTab job = new JobTab(editor, Map.of(), "Sample", null);

        // One value is a number and the other a sub-document, so the tree has a nested row on
        // which field-path labels can be checked.
        job.setResults(List.of(new Document("_id", "a").append("value", 5), new Document("_id", "b").append("value", new Document("n", 1))));
        job.setResultsReady(true);
        job.setRunning(false);
        // refresh shows the results, then the loop drains the queued UI events.
        job.refresh();
        while (display.readAndDispatch()) {
        }

        assertEquals("Sample", job.getTitle());
        // The header names the source namespace and ends with the document count, 2.
        assertTrue(labelTexts(job).stream().anyMatch(text -> text.startsWith("Map-Reduce job results (shop.orders")
                && text.endsWith(": 2 documents")), labelTexts(job).toString());
        Tree tree = find(job, Tree.class);
        // The second child row of the first result is labelled by field name in the default mode.
        assertEquals("value: 5", expand(tree, tree.getItem(0)).getItem(1).getText());
        choose(tree, "Show field paths");
        // With field paths shown, the nested field of the second result reads value.n; with values
        // shown, the label is dropped and only 5 remains.
        assertEquals("value.n: 1", expand(tree, expand(tree, tree.getItem(1)).getItem(1)).getItem(0).getText());
        choose(tree, "Show values");
        assertEquals("5", expand(tree, tree.getItem(0)).getItem(1).getText());
    }

    /** Opens the row as a click on its arrow does. */
    private static TreeItem expand(Tree tree, TreeItem row) {
        // setExpanded alone fires no Expand event, so the listeners that fill the row's children
        // are triggered by hand first.
        org.eclipse.swt.widgets.Event event = new org.eclipse.swt.widgets.Event();
        event.item = row;
        tree.notifyListeners(org.eclipse.swt.SWT.Expand, event);
        row.setExpanded(true);
        return row;
    }

    /**
     * Fires the context-menu item with the given text; an entry that does not match is silently
     * ignored.
     */
    private static void choose(Tree tree, String entry) {
        for (org.eclipse.swt.widgets.MenuItem item : tree.getMenu().getItems()) {
            if (entry.equals(item.getText())) {
                item.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
            }
        }
    }

    @Test
    void aRestoredEditorHoldsTheJobItsStateSaved() {
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        MapReduceEditor editor = new MapReduceEditor(window, folder, connection, "shop", "orders");
        ((MapTab) editor.getTab(MapTab.class)).mapEditor.setText("function() { emit(this.item, this.qty); }");
        ((InputTab) editor.getTab(InputTab.class)).setQuery("{ qty: { $gt: 2 } }");
        ((MapReduceOptionsTab) editor.getTab(MapReduceOptionsTab.class)).setOutput(OutputAction.REPLACE, "totals");

        // The state goes through an XML round trip, so the restored editor sees only what
        // serialization keeps.
        Object state = XStreamSerializer.fromXML(XStreamSerializer.toXml(editor.saveState()));
        // restored on its saved connection (one that cannot be opened comes back disabled)
        ConnectionManager.getInstance().getConnections().put(connection.getConfig());
        try {
            // createContent builds an editor of the given class from the state, with the window
            // and folder passed through the context.
            MapReduceEditor restored = Stateful.createContent(MapReduceEditor.class, state,
                    new TabContext("appWindow", window, "parent", folder));

            assertEquals(editor.getEditorText(), restored.getEditorText());
            // The saved output collection, totals, appears in the restored editor's text.
            assertTrue(restored.getEditorText().contains("\"out\": \"totals\""), restored.getEditorText());
        } finally {
            ConnectionManager.getInstance().getConnections().removeAll(List.of(connection.getId()));
        }
    }

    @Test
    void closingTheEditorsTabSavesItsJobAndLeavesTheWindowRunning() {
        // The edition is granted so that openMapReduce opens the editor instead of prompting;
        // revoking it in finally keeps later tests on the free edition.
        LicensedEdition.grant();
        try {
            window.open();
            MapReduceEditor editor = window.openMapReduce(window.getShell(), connection, "shop", "orders");
            // alone in a split folder: closing its tab disposes the folder, and the editor with it
            window.getTabManager().splitTab(editor.getTabItem(), SWT.VERTICAL);
            editor.getTabItem().dispose();
            while (display.readAndDispatch()) {
            }

            assertTrue(editor.isDisposed());
            // After disposal, the editor's factory still holds the collection under the key
            // collection.
            assertEquals("orders", ((MapReduceTab) editor.getFactory()).get("collection"));
        } finally {
            LicensedEdition.revoke();
            window.getShell().dispose();
        }
    }

    /**
     * Returns the first control of the type in depth-first order, the control itself included, or
     * null when there is none.
     */
    private static <T> T find(Control control, Class<T> type) {
        if (type.isInstance(control)) {
            return type.cast(control);
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void aSavedJobFileOpensInAnotherEditor() throws Exception {
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        MapReduceEditor first = new MapReduceEditor(window, folder, connection, "shop", "orders");
        ((MapTab) first.getTab(MapTab.class)).mapEditor.setText("function() { emit(this.item, this.qty); }");
        ((InputTab) first.getTab(InputTab.class)).setQuery("{ qty: { $gt: 2 } }");
        Path file = Files.createTempFile("job", ".json");
        // writeFile saves the editor's text as the job file; opening it in a second editor must
        // fill that editor's tabs and leave it with no unsaved changes.
        first.writeFile(file.toString(), first.getEditorText());

        MapReduceEditor second = new MapReduceEditor(window, folder, connection, "shop", "orders");
        second.openFile(file.toString(), file.toString());

        assertEquals("function() { emit(this.item, this.qty); }", ((MapTab) second.getTab(MapTab.class)).mapEditor.getText());
        assertEquals("{ qty: { $gt: 2 } }", ((InputTab) second.getTab(InputTab.class)).queryText.getText());
        assertFalse(second.hasUnsavedChanges());
        Files.delete(file);
    }

    @Test
    void aSavedJobFileOpensWithItsOutputDatabaseAndFlags() throws Exception {
        // Inserting a document creates the archive database so that it can be chosen as the output
        // database.
        connection.getDatabase("archive").getCollection("old").insertOne(new Document("item", "c"));
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        MapReduceEditor first = new MapReduceEditor(window, folder, connection, "shop", "orders");
        MapReduceOptionsTab options = (MapReduceOptionsTab) first.getTab(MapReduceOptionsTab.class);
        options.setOutput(OutputAction.MERGE, "totals");
        options.selectDatabase("archive");
        options.shardedCheck.setSelection(true);
        options.nonAtomicCheck.setSelection(true);
        Path file = Files.createTempFile("job", ".json");
        try {
            // The second editor's text must match the first's exactly, output database and both
            // flags included.
            Files.writeString(file, first.getEditorText());

            MapReduceEditor second = new MapReduceEditor(window, folder, connection, "shop", "orders");
            second.openFile(file.toString(), file.toString());

            assertTrue(second.getEditorText().contains("\"db\": \"archive\""), second.getEditorText());
            assertEquals(first.getEditorText(), second.getEditorText());
        } finally {
            Files.delete(file);
        }
    }

    /**
     * Collects the texts of all Label controls in the tree, depth-first.
     */
    private static List<String> labelTexts(Control control) {
        List<String> texts = new ArrayList<>();
        if (control instanceof Label) {
            texts.add(((Label) control).getText());
        } else if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                texts.addAll(labelTexts(child));
            }
        }
        return texts;
    }
}
