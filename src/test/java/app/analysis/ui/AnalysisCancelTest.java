/*
 * Starts an in-memory MongoDB server holding 200,000 documents in shop.items, runs a schema
 * analysis over all of them from an analysis editor, and presses Cancel while it runs. The server,
 * connection and display are set up in start before each test, and the server is shut down in
 * stop. The test drives the SWT event loop itself through waitFor, so that the background analysis
 * can post its progress and its outcome to the widgets.
 */
package app.analysis.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.schema.AnalysisConfig;
import t3.schema.SampleMode;
import t3.utils.state.TabContext;

/**
 * The schema explorer's Cancel button: enabled while the analysis runs, it stops the analysis,
 * which ends as aborted.
 */
class AnalysisCancelTest {

    private MongoServer server;
    private OpenConnection connection;
    private Display display;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        // The port is read back from the bound address, so the connection follows whatever port
        // bind chose.
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        List<Document> documents = new ArrayList<>();
        // The collection is large so that the analysis is still running when Cancel is pressed;
        // each document has an _id, a name and a two-element array.
        for (int i = 0; i < 200_000; i++) {
            documents.add(new Document("_id", i).append("name", "n" + i).append("tags", List.of(i, "t")));
        }
        connection.getDatabase("shop").getCollection("items").insertMany(documents);
        display = Display.getDefault();
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    @Test
    void cancelStopsTheRunningAnalysis() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        AnalysisEditor editor = new AnalysisTab().createPage(new TabContext("parent", shell, "appWindow", window));
        assertFalse(editor.progress.cancelButton.isEnabled());
        AnalysisConfig source = AnalysisConfig.forCollection("shop", "items");
        source.attach(null, connection, true);

        // the aborted result is shown beside the inspector, which asks for the upgrade in the free
        // edition
        PromptCloser.closeWhile(display, () -> {
            // The sample size of 200,000 equals the document count, so ALL_DOCS reads the whole
            // collection.
            editor.explorer.startAnalysis(editor, shell, source, "{}", "{}", SampleMode.ALL_DOCS, 200_000, false);
            // The button becomes enabled once the analysis has started, and by then the log shows
            // an "Analyzed " progress line.
            waitFor(() -> editor.progress.cancelButton.isEnabled());
            assertTrue(editor.progress.log.getText().startsWith("Analyzed "), editor.progress.log.getText());

            // A Selection event sent straight to the button stands in for a click.
            editor.progress.cancelButton.notifyListeners(SWT.Selection, null);
            assertTrue(editor.progress.log.getText().endsWith("\nCancelling ..."), editor.progress.log.getText());
            // Both conditions are needed: the explorer must have stopped, and the log must have
            // settled on the abort message rather than the "Cancelling ..." line.
            waitFor(() -> !editor.explorer.isRunning(editor) && editor.progress.log.getText().equals("Analysis aborted"));
        });

        assertEquals("Analysis aborted", editor.progress.log.getText());
        assertFalse(editor.progress.cancelButton.isEnabled());
        shell.dispose();
    }

    private void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        // The loop gives up silently after 20 seconds; the caller's assertions then report the
        // failure. When no event is pending, a 20 ms no-op timer is armed so that sleep wakes and
        // the condition is checked again.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }
}
