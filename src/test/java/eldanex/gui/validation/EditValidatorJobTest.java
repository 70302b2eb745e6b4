/*
 * Runs the main window's Edit Validator dialog against an in-memory MongoDB server, which each
 * test starts on its own port with an empty "shop.orders" collection. openValidator does not
 * return until its dialog closes, so each test first puts a timer on the display thread. On every
 * tick the timer looks at the shells that did not exist before, acts on the new visible ones and
 * reschedules itself, and the test cancels it once the call returns. The static helpers walk the
 * widget tree depth-first to find the header, the JSON editor, the header labels and buttons by
 * their text, so the tests never need widget references from the dialog.
 */
package eldanex.gui.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.DataSelectors;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.state.TabContext;

/**
 * The main window's Edit Validator: the dialog names the collection and shows its validator
 * (none), and Save sends the one typed with collMod, which the in-memory server does not know: its
 * refusal is shown.
 */
class EditValidatorJobTest {

    /**
     * Rebuilt for every test by start and released by stop, so no test sees another's collections.
     */
    private MongoServer server;
    private OpenConnection connection;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        // The collection must already exist, because the dialog is opened on "shop"/"orders" by
        // name.
        connection.getDatabase("shop").createCollection("orders");
    }

    @AfterEach
    void stop() {
        // Without shutdown the server of each test would keep its port and threads after the test
        // ends.
        server.shutdown();
    }

    @Test
    void theDialogSendsTheValidatorAndShowsTheServersAnswer() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<String> shown = new ArrayList<>();
        List<String> prompts = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        // A snapshot of the shells open beforehand, such as the main window, so the timer only
        // touches shells opened by openValidator.
        List<Shell> before = List.of(display.getShells());
        Runnable answer = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell shell : display.getShells()) {
                    if (before.contains(shell) || shell.isDisposed() || !shell.isVisible()) {
                        continue;
                    }
                    // The shown.isEmpty() guard means the dialog is edited and saved only on the
                    // first tick that sees it. If it is still open on a later tick, it goes to the
                    // else branch like any other new shell: its title is recorded and it is
                    // closed.
                    if (shell.getData() instanceof EditValidatorDialog && shown.isEmpty()) {
                        StyledText editor = editor(shell);
                        shown.add(editor.getText());
                        header(shell, false, headers);
                        // The new text still starts with "{", so editor() would still find this
                        // widget.
                        editor.setText("{ \"total\": { \"$gte\": 0 } }");
                        press(shell, "Save");
                    } else {
                        prompts.add(shell.getText());
                        shell.close();
                    }
                }
            }
        };
        display.timerExec(200, answer);

        // Returns only after every dialog shell is closed; the test expects false here, after Save
        // was pressed with a validator the server refused.
        assertFalse(window.openValidator(connection, "shop", "orders"));

        // A negative delay cancels the pending run of this runnable on the display.
        display.timerExec(-1, answer);
        assertEquals(List.of("{\n}"), shown);
        // Only one title is recorded: the dialog's own, closed on a later tick after its save
        // failed.
        assertEquals(List.of("Edit Validator"), prompts);
        // the header's collection line names the collection
        assertTrue(headers.contains("orders"), headers.toString());
    }

    @Test
    void cancelAsksToDiscardOnlyWhatTheUserChanged() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<String> prompts = new ArrayList<>();
        for (boolean edit : new boolean[] { false, true }) {
            // Starts from the shells already open and grows as shells are handled, so each new
            // shell is acted on exactly once across ticks.
            List<Shell> handled = new ArrayList<>(List.of(display.getShells()));
            Runnable answer = new Runnable() {
                public void run() {
                    display.timerExec(200, this);
                    for (Shell shell : display.getShells()) {
                        if (handled.contains(shell) || shell.isDisposed() || !shell.isVisible()) {
                            continue;
                        }
                        handled.add(shell);
                        if (shell.getData() instanceof EditValidatorDialog) {
                            if (edit) {
                                editor(shell).setText("{ \"total\": 1 }");
                            }
                            // a dialog kept open by the question is closed without asking
                            display.asyncExec(() -> {
                                // Runs outside the timer callback, so if Cancel opens a question,
                                // its modal loop does not nest inside the timer and the next tick
                                // can still answer it.
                                press(shell, "Cancel");
                                if (!shell.isDisposed()) {
                                    shell.close();
                                }
                            });
                        } else {
                            prompts.add(shell.getText());
                            display.asyncExec(shell::close);
                        }
                    }
                }
            };
            display.timerExec(200, answer);
            try {
                assertFalse(window.openValidator(connection, "shop", "orders"));
            } finally {
                // Cancelled in finally so a failed assertion cannot leave this round's timer
                // running into the next round or test.
                display.timerExec(-1, answer);
            }
        }
        // untouched, Cancel closes at once; after an edit it asks first
        assertEquals(List.of("Discard Changes"), prompts);
        window.getShell().dispose();
    }

    @Test
    void theHeaderIsLaidOutWhole() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<Point> sizes = new ArrayList<>();
        List<Shell> before = List.of(display.getShells());
        Runnable measure = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell shell : display.getShells()) {
                    if (!before.contains(shell) && !shell.isDisposed() && shell.getData() instanceof EditValidatorDialog
                            && shell.isVisible()) {
                        Control header = selectors(shell);
                        // Index 0 is the size the layout actually gave the header, and index 1 is
                        // the size it prefers with no width or height hint.
                        sizes.add(header.getSize());
                        sizes.add(header.computeSize(SWT.DEFAULT, SWT.DEFAULT));
                        // Closing the dialog lets openValidator return; the later ticks find no
                        // dialog and add no sizes.
                        shell.close();
                    }
                }
            }
        };
        display.timerExec(200, measure);
        try {
            window.openValidator(connection, "shop", "orders");
        } finally {
            display.timerExec(-1, measure);
            window.getShell().dispose();
        }
        // the header gets the size its rows take, not the one cached before its last row was built
        assertEquals(sizes.get(1), sizes.get(0));
    }

    /**
     * Depth-first search for the first DataSelectors under control, itself included; it returns
     * null if there is none. A control that is not a Composite is searched through an empty child
     * array.
     */
    private static DataSelectors selectors(Control control) {
        if (control instanceof DataSelectors) {
            return (DataSelectors) control;
        }
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            DataSelectors found = selectors(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The JSON editor: the styled text that holds a document. */
    private static StyledText editor(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof StyledText && ((StyledText) child).getText().startsWith("{")) {
                return (StyledText) child;
            }
            if (child instanceof Composite) {
                StyledText found = editor((Composite) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the labels in the dialog's header. */
    private static void header(Control control, boolean inHeader, List<String> texts) {
        if (inHeader && control instanceof Label) {
            texts.add(((Label) control).getText());
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                header(child, inHeader || control instanceof DataSelectors, texts);
            }
        }
    }

    /**
     * Finds the first button whose text equals text exactly and fires its Selection listeners
     * directly, without a real click. It returns true to stop the search, or false if nothing
     * matched.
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
