/*
 * Tests the CSV export of a comparison's differences from end to end, and a delimiter chosen in
 * the export dialog on its own. Each test runs an action that opens the export dialog. exportWith
 * arms a repeating display timer first, so the dialog is filled in and its Export pressed while
 * the action is still running, and it cancels the timer once the action returns. find walks the
 * widget tree, so controls are located by type and label, not by position. runUntil pumps the
 * shared default display until a condition holds. The expected file contents pin down the header,
 * row order, line endings and escaping.
 */
package app.csvexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.compare2.ComparisonSet;
import app.comparison.CollectionConfig;
import app.comparison.CompareMode;
import app.comparison.ComparisonConfig;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.compare.compare2.model.ComparisonDescriptor;
import t3.utils.state.TabContext;

/**
 * The CSV export of a comparison's differences: Export differences... of a comparison that the
 * window's runner opened, then the export dialog's choices and its Export button.
 */
class CsvExportJobTest {

    /**
     * JUnit gives each test a fresh temporary directory, so output files never collide between
     * tests.
     */
    @TempDir
    Path folder;

    @Test
    void exportDifferencesWritesTheDocumentsThatDifferToTheFile() throws Exception {
        // An in-process server over an in-memory backend; bind() without arguments picks a free
        // port, which is read back from the returned address.
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        OpenConnection connection = new OpenConnection(config);
        try {
            // Left side: _id 1, 2 and 3. Document 2 also has a field b whose value holds a real
            // line break.
            connection.getDatabase("shop").getCollection("orders").insertMany(List.of(
                    new Document("_id", 1).append("a", 1), new Document("_id", 2).append("a", 2).append("b", "x\ny"),
                    new Document("_id", 3).append("a", 3)));
            // Right side: _id 1 is equal, _id 2 has a=5 instead of 2, and _id 4 exists only here.
            // So 2, 3 and 4 are the documents expected to differ.
            connection.getDatabase("shop").getCollection("orders_copy").insertMany(List.of(
                    new Document("_id", 1).append("a", 1), new Document("_id", 2).append("a", 5),
                    new Document("_id", 4).append("a", 4)));
            ComparisonSet set = new ComparisonSet();
            // Both sides read from the same open connection, one collection each, compared on all
            // fields.
            set.setComparisons(List.of(new ComparisonDescriptor(new ComparisonConfig(
                    new CollectionConfig(connection.getId(), "shop", "orders", "{}", "{}"),
                    new CollectionConfig(connection.getId(), "shop", "orders_copy", "{}", "{}"),
                    true, null, CompareMode.ALL_FIELDS, null, null))));
            Display display = Display.getDefault();
            AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
            // The runner gets the same connection for both sides; the export button is then found
            // by its label.
            window.getComparisonRunner().start(List.of(connection), List.of(connection), set, window.getTabManager());
            Button export = find(window.getShell(), Button.class).stream()
                    .filter(b -> b.getText().equals("Export differences...")).findFirst().orElseThrow();
            // Waits up to ten seconds for the button to become enabled, which the test takes as
            // the comparison having produced its differences.
            runUntil(export::getEnabled);

            Path file = folder.resolve("differences.csv");
            // Titles of every new window seen during the action; the assertion below checks that
            // only the export dialog appeared.
            List<String> titles = exportWith(display, () -> export.notifyListeners(SWT.Selection, new Event()),
                    dialog -> chooseFile(dialog, file));

            assertEquals(List.of("Export differences"), titles);
            // Header is the union of fields (_id,a,b) and lines end in \r\n. Row 2 takes the
            // left's values, and its line break is written as the two characters backslash and n.
            // Rows 3 and 4 leave b empty.
            assertEquals("_id,a,b\r\n2,2,x\\ny\r\n3,3,\r\n4,4,\r\n", Files.readString(file, StandardCharsets.UTF_8));
        } finally {
            connection.close();
            server.shutdownNow();
        }
    }

    /**
     * A preset whose delimiter has no name in the list shows it in the Other field; a delimiter
     * typed there replaces it (it failed while the dialog had no format yet).
     */
    @Test
    void aDelimiterTypedAfterAPresetWithAnUnlistedOneIsUsed() throws Exception {
        // A plain shell to parent the exporter's dialog, disposed in finally.
        Shell shell = new Shell(Display.getDefault());
        try {
            Path file = folder.resolve("pipes.csv");
            // The value "a|b" contains the pipe, so the expected output shows whether the pipe is
            // still treated as the delimiter.
            exportWith(shell.getDisplay(), () -> CsvExporter.open(shell, List.of(new Document("_id", 1).append("n", "a|b"))),
                    dialog -> {
                        Combo presets = find(dialog, Combo.class).get(0);
                        // Selecting a combo item in code fires no event, so Selection is sent by
                        // hand to run the dialog's preset handling.
                        presets.select(presets.indexOf("InformixUnload"));
                        presets.notifyListeners(SWT.Selection, new Event());
                        // The Other field is the Text whose parent also holds a Label reading
                        // "Other:". find searches the whole parent, including the Text itself.
                        Text other = find(dialog, Text.class).stream()
                                .filter(t -> find(t.getParent(), Label.class).stream().anyMatch(l -> l.getText().equals("Other:")))
                                .findFirst().orElseThrow();
                        other.setText(";");
                        // KeyUp is fired after setText to mimic typing, so a key listener on the
                        // field sees the new delimiter.
                        other.notifyListeners(SWT.KeyUp, new Event());
                        chooseFile(dialog, file);
                    });

            // The ';' typed in Other wins, "a|b" stays unquoted, and lines end in a bare \n
            // instead of the \r\n of the first test.
            assertEquals("_id;n\n1;a|b\n", Files.readString(file, StandardCharsets.UTF_8));
        } finally {
            shell.dispose();
        }
    }

    /**
     * Runs the action while a timer fills the export dialog it opens and presses Export; any other
     * window is closed. A step that fails still ends in Export, so no dialog stays open.
     */
    private static List<String> exportWith(Display display, Runnable action, Consumer<Shell> choices) {
        List<String> titles = new ArrayList<>();
        // Snapshot of the windows that already exist, so only windows opened by the action are
        // recorded or closed.
        List<Shell> before = List.of(display.getShells());
        Runnable closer = new Runnable() {
            public void run() {
                // Re-arms itself first: timerExec fires only once, and a step that throws below
                // would otherwise stop the polling.
                display.timerExec(200, this);
                for (Shell dialog : display.getShells()) {
                    if (before.contains(dialog) || dialog.isDisposed()) {
                        continue;
                    }
                    titles.add(dialog.getText());
                    // Any window other than the export dialog is recorded and closed without
                    // filling anything in.
                    if (!dialog.getText().equals("Export differences")) {
                        dialog.close();
                        continue;
                    }
                    try {
                        choices.accept(dialog);
                    } finally {
                        // Runs even when a choice throws, so the dialog closes and the action can
                        // return. orElseThrow fails if no Export button exists.
                        find(dialog, Button.class).stream().filter(b -> b.getText().equals("Export")).findFirst()
                                .orElseThrow().notifyListeners(SWT.Selection, new Event());
                    }
                }
            }
        };
        display.timerExec(200, closer);
        action.run();
        // A delay of -1 cancels the pending run, so the timer cannot fire into later tests on the
        // shared display.
        display.timerExec(-1, closer);
        return titles;
    }

    private static void chooseFile(Shell dialog, Path file) {
        // setSelection on a radio fires no event, so Selection is notified by hand. The path then
        // goes into the first Text found depth-first, which the tests use as the file field.
        Button fileRadio = find(dialog, Button.class).stream().filter(b -> b.getText().equals("File")).findFirst().orElseThrow();
        fileRadio.setSelection(true);
        fileRadio.notifyListeners(SWT.Selection, new Event());
        find(dialog, Text.class).get(0).setText(file.toString());
    }

    /**
     * Pre-order, depth-first collection that includes the start control itself. A dialog Shell is
     * a Composite, so all of its widgets are searched.
     */
    private static <T> List<T> find(Control control, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    private static void runUntil(BooleanSupplier done) {
        Display display = Display.getDefault();
        // After the ten-second deadline the loop ends silently, and the caller's next step fails
        // instead.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            try {
                // readAndDispatch returns false when the queue is empty; sleep then blocks until
                // the next event or wake.
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            } catch (SWTException leftOver) {
                // The display is shared by all tests of the run: a step that an earlier test queued
                // for a tab it has disposed since fails here.
            }
        }
    }
}
