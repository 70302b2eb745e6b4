/*
 * Tests that drive the main window's Add Collection dialog against an in-memory MongoServer bound
 * to a local port, with a fresh server and connection for each test. Each test schedules a
 * Runnable with Display.timerExec that re-arms itself every 200 ms while window.addCollection
 * runs, finds the visible shell whose data is an AddCollectionDialog, and fills, inspects or
 * closes it. Once the call returns, timerExec(-1, ...) cancels the timer, and the assertions check
 * what the Runnable recorded and what the server holds. The private helpers find widgets by
 * walking the control tree depth first, matching label or button text.
 */
package eldanex.gui.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.ServerVersion;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.gui.dialogs.CutControls;
import t3.utils.state.TabContext;

/**
 * The main window's Add Collection: the dialog asks for the name, and Create makes the collection
 * on the server. The time series option is offered only from server 5.0.6, so the stand-in (5.0, the
 * newest version mongo-java-server serves) gets none.
 */
class AddCollectionJobTest {

    private MongoServer server;
    private OpenConnection connection;

    @BeforeEach
    void start() {
        // The version the backend reports is what the dialog reads to choose its collection types;
        // 5.0 is below 5.0.6, so the third test expects no time series option.
        server = new MongoServer(new MemoryBackend().version(ServerVersion.MONGO_5_0));
        // The port actually bound is read back from the returned address and passed to the
        // connection as a string.
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
    }

    @AfterEach
    void stop() {
        // Shut down after every test so that each test binds a new server with no collections left
        // over.
        server.shutdown();
    }

    @Test
    void theDialogCreatesTheNamedCollection() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<String> dialogs = new ArrayList<>();
        Runnable fill = new Runnable() {
            public void run() {
                // Re-armed before anything else, so the timer keeps firing after an early return
                // until it is cancelled after the call.
                display.timerExec(200, this);
                for (Shell shell : display.getShells()) {
                    // The dialogs.isEmpty() guard makes the name get typed and Create get pressed
                    // only once, so later ticks before the shell goes away do nothing.
                    if (shell.getData() instanceof AddCollectionDialog && shell.isVisible() && dialogs.isEmpty()) {
                        dialogs.add(shell.getText());
                        nameField(shell).setText("invoices");
                        press(shell, "Create");
                        return;
                    }
                }
            }
        };
        display.timerExec(200, fill);

        // addCollection returns the name of the collection it created.
        assertEquals("invoices", window.addCollection(connection, "shop"));

        // Cancels the pending timer so it cannot fire during a later test on the same default
        // display.
        display.timerExec(-1, fill);
        assertEquals(List.of("Add New Collection"), dialogs);
        assertTrue(connection.getDatabase("shop").listCollectionNames().into(new ArrayList<>()).contains("invoices"));
    }

    /** A document limit typed for a refused attempt and then cleared is not kept for the collection. */
    @Test
    void aClearedDocumentLimitIsNotKept() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        // Keeps the dialog object itself so its values can be read after it has closed.
        List<AddCollectionDialog> dialogs = new ArrayList<>();
        Runnable fill = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell shell : display.getShells()) {
                    // Any other visible child shell, such as a message shown after a refused
                    // Create, is closed first; returning here leaves the dialog for the next tick.
                    if (shell.isVisible() && shell.getParent() != null && !(shell.getData() instanceof AddCollectionDialog)) {
                        shell.close();
                        return;
                    }
                }
                for (Shell shell : display.getShells()) {
                    if (shell.getData() instanceof AddCollectionDialog && shell.isVisible()) {
                        // First visit: sets a capped collection with 4096 bytes and 100 documents
                        // and presses Create. A later visit clears the document limit, names the
                        // collection "logs" and presses Create again.
                        if (dialogs.isEmpty()) {
                            dialogs.add((AddCollectionDialog) shell.getData());
                            Button capped = radio(shell, "Create capped collection");
                            capped.setSelection(true);
                            // setSelection alone sends no event, so a Selection event is fired for
                            // the dialog's own listeners to run as they would on a click.
                            capped.notifyListeners(SWT.Selection, null);
                            field(shell, "Maximum size in bytes:").setText("4096");
                            field(shell, "Maximum number of documents:").setText("100");
                            press(shell, "Create");
                        } else {
                            field(shell, "Maximum number of documents:").setText("");
                            nameField(shell).setText("logs");
                            press(shell, "Create");
                        }
                        return;
                    }
                }
            }
        };
        display.timerExec(200, fill);

        // the stand-in refuses capped collections, so only what the dialog hands over is checked
        window.addCollection(connection, "shop");

        display.timerExec(-1, fill);
        assertEquals("logs", dialogs.get(0).getCollectionName());
        assertTrue(dialogs.get(0).isCapped());
        // 0 shows that the cleared field was read as no limit rather than keeping the 100 typed
        // for the refused attempt.
        assertEquals(0, dialogs.get(0).getMaxDocuments());
    }

    @Test
    void offersNoTimeSeriesCollectionBelowServer506() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<String> types = new ArrayList<>();
        Runnable cancel = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell shell : display.getShells()) {
                    if (shell.getData() instanceof AddCollectionDialog && shell.isVisible()) {
                        // Collects the text of every radio button in depth-first order before the
                        // dialog is closed.
                        radios(shell, types);
                        // Closing the shell ends the dialog without creating anything, which is
                        // why addCollection returns null below.
                        shell.close();
                        return;
                    }
                }
            }
        };
        display.timerExec(200, cancel);

        assertNull(window.addCollection(connection, "shop"));

        display.timerExec(-1, cancel);
        // Only these two choices are offered; with the server at 5.0, no time series entry
        // appears.
        assertEquals(List.of("Create default collection", "Create capped collection"), types);
    }

    /** Each tab of the dialog, the Collation tab's last row (Backwards) among them, shows whole. */
    @Test
    void everyTabShowsItsControlsWhole() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<String> cut = new ArrayList<>();
        Runnable inspect = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell shell : display.getShells()) {
                    if (shell.getData() instanceof AddCollectionDialog && shell.isVisible()) {
                        // tabFolder is read directly because AddCollectionDialog is in this same
                        // package.
                        CTabFolder tabs = ((AddCollectionDialog) shell.getData()).tabFolder;
                        for (int i = 0; i < tabs.getItemCount(); i++) {
                            // Each tab is selected in turn so that its own controls are the ones
                            // shown when CutControls.under checks the shell.
                            tabs.setSelection(i);
                            cut.addAll(CutControls.under(shell));
                        }
                        shell.close();
                        return;
                    }
                }
            }
        };
        display.timerExec(200, inspect);

        assertNull(window.addCollection(connection, "shop"));

        display.timerExec(-1, inspect);
        // An empty list means no tab reported any control.
        assertEquals(List.of(), cut);
    }

    /**
     * Depth-first walk that adds the text of each Button whose style has the SWT.RADIO bit, in the
     * order the children appear.
     */
    private static void radios(Control control, List<String> texts) {
        if (control instanceof Button && (control.getStyle() & SWT.RADIO) != 0) {
            texts.add(((Button) control).getText());
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                radios(child, texts);
            }
        }
    }

    /**
     * Matches any Button by its text, not only radios, and returns the first found depth first, or
     * null when none matches.
     */
    private static Button radio(Control control, String text) {
        if (control instanceof Button && text.equals(((Button) control).getText())) {
            return (Button) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Button found = radio(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text field beside the given label. */
    private static Text field(Composite parent, String label) {
        Control[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Label && label.equals(((Label) children[i]).getText())) {
                return (Text) children[i + 1];
            }
            if (children[i] instanceof Composite) {
                Text found = field((Composite) children[i], label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text field beside the "Collection Name:" label. */
    private static Text nameField(Composite parent) {
        // Same lookup as field, fixed to the "Collection Name:" label.
        Control[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Label && "Collection Name:".equals(((Label) children[i]).getText())) {
                return (Text) children[i + 1];
            }
            if (children[i] instanceof Composite) {
                Text found = nameField((Composite) children[i]);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Fires Selection with a null event on the first Button found with the text. It returns true
     * so that the walk stops there and at most one button is pressed.
     */
    private static boolean press(Control control, String text) {
        if (control instanceof Button && text.equals(((Button) control).getText())) {
            ((Button) control).notifyListeners(SWT.Selection, null);
            return true;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                if (press(child, text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
