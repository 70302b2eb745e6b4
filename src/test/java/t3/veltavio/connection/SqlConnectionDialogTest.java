/*
 * Drives the SQL connection dialog and the connection manager through real SWT shells. Small
 * helpers find controls by type or by button text and find shells by title. Timer callbacks on the
 * UI thread click buttons or close message boxes while a blocking call waits in its own event
 * loop, and each callback is cancelled afterwards. Tests that write connections first point the
 * app.dataDir system property at a new temporary directory. Dialogs opened by tests use
 * setBlockOnOpen(false) so the test goes on, and a finally block closes them.
 */
package t3.veltavio.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import app.utils.connman.ConnectionManager;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.SqlFeatureType;
import app.utils.connman.model.ServerDescription;
import convert.veltavio.SqlFormat;

/**
 * SQL connections: a new one is made in the SQL connection dialog from the picker that the SQL
 * migrations open, and saved; the custom driver options table adds a property in its empty row,
 * renames one keeping its value, and an edit keeps the connection's id; a test of a server that
 * refuses the connection says so and gives the buttons back.
 */
class SqlConnectionDialogTest {

    /**
     * A depth-first walk that includes the root, so found lists the matches in widget-tree order
     * and get(0) picks the first one reached.
     */
    private static <T extends Control> List<T> find(Control control, Class<T> type, List<T> found) {
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                find(child, type, found);
            }
        }
        return found;
    }

    /**
     * The text must match exactly, mnemonic ampersand included, and orElseThrow fails the test
     * when no such button exists.
     */
    private static Button button(Shell shell, String text) {
        return find(shell, Button.class, new ArrayList<>()).stream()
                .filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    /**
     * Gives the first live shell with exactly this title, or null when none is open.
     */
    private static Shell shell(Display display, String title) {
        for (Shell shell : display.getShells()) {
            if (!shell.isDisposed() && title.equals(shell.getText())) {
                return shell;
            }
        }
        return null;
    }

    @Test
    void aNewConnectionIsMadeFromThePickerAndSaved() throws Exception {
        // A new data directory for each run, so earlier saved connections cannot change the count
        // asserted below.
        System.setProperty("app.dataDir", Files.createTempDirectory("sql-connections").toString());
        Display display = Display.getDefault();
        List<String> steps = new ArrayList<>();
        // The driver re-arms itself before acting, so it keeps polling every 100 ms while the
        // picker and editor run their modal loops.
        Runnable driver = new Runnable() {
            public void run() {
                display.timerExec(100, this);
                Shell editor = shell(display, "New SQL Connection");
                Shell picker = shell(display, "Select a SQL Connection");
                // The editor is checked first because it opens over the picker and both are open
                // at once.
                if (editor != null) {
                    steps.add("save");
                    find(editor, Text.class, new ArrayList<>()).get(0).setText("Reports");
                    button(editor, "&Save").notifyListeners(SWT.Selection, null);
                } else if (picker != null && !steps.contains("new")) {
                    steps.add("new");
                    button(picker, "&New...").notifyListeners(SWT.Selection, null);
                } else if (picker != null) {
                    steps.add("cancel");
                    picker.close();
                    // timerExec with -1 cancels the pending run, which ends the polling.
                    display.timerExec(-1, this);
                }
            }
        };
        display.timerExec(100, driver);
        // Blocks until the picker closes, and because the picker is cancelled rather than used, no
        // connection is returned.
        assertNull(ConnectionManager.getInstance().selectSqlConnection(SqlFeatureType.MIGRATION_TO_SQL));
        // Stops the driver even if it never reached the cancel step.
        display.timerExec(-1, driver);

        // The steps must run in this order: open the editor, save, and then cancel the picker.
        assertEquals(List.of("new", "save", "cancel"), steps);
        List<SqlConnectionInfo> saved = SqlConnectionManager.getInstance().getConnections();
        assertEquals(1, saved.size());
        // The name comes from the first text field found in the editor.
        assertEquals("Reports", saved.get(0).getName());
    }

    @Test
    void driverOptionsAreAddedAndRenamedAndAnEditKeepsTheId() {
        Display display = Display.getDefault();
        SqlConnectionInfo original = new SqlConnectionInfo();
        original.setName("Sales");
        // The dialog gets a new parent shell, and the non-blocking open below returns at once.
        SqlConnectionDialog dialog = SqlConnectionDialog.create(new Shell(display), original, SqlConnectionManager.getInstance());
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            Table table = find(dialog.getShell(), Table.class, new ArrayList<>()).get(0);
            // A connection with no custom properties shows only the empty row used for adding one.
            assertEquals(1, table.getItemCount());

            // Naming the empty row (old name "") adds property "ssl", the value editor gives it
            // "true", and the rename then keeps that value.
            new PropertyNameEditor(dialog).setValue("", "ssl");
            new PropertyValueEditor(dialog).setValue("ssl", "true");
            new PropertyNameEditor(dialog).setValue("ssl", "sslmode");
            assertEquals(Map.of("sslmode", "true"), dialog.connection.getCustomProperties());
            assertEquals("sslmode", table.getItem(0).getText(0));
            assertEquals("true", table.getItem(0).getText(1));
            // A new empty row follows the added property, so another one can be added.
            assertEquals("", table.getItem(1).getText(0));

            // Copies the edited fields into the connection passed in, and the dialog's result is
            // expected to equal it.
            dialog.saveFields(true);
            assertEquals(Map.of("sslmode", "true"), original.getCustomProperties());
            assertEquals(original, dialog.getConnection());
        } finally {
            dialog.close();
        }
    }

    @Test
    void aRenameOntoAnotherPropertyKeepsBothValues() {
        SqlConnectionInfo original = new SqlConnectionInfo();
        original.getCustomProperties().put("ssl", "true");
        original.getCustomProperties().put("sslmode", "require");
        SqlConnectionDialog dialog = SqlConnectionDialog.create(new Shell(Display.getDefault()), original, SqlConnectionManager.getInstance());
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            // Renaming "ssl" onto the existing "sslmode" is refused, so both properties keep their
            // own values.
            new PropertyNameEditor(dialog).setValue("ssl", "sslmode");
            assertEquals(Map.of("ssl", "true", "sslmode", "require"), dialog.connection.getCustomProperties());
        } finally {
            dialog.close();
        }
    }

    @Test
    void aSaveUnderANameTakenInTheFolderLeavesTheOriginal() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("sql-connections").toString());
        SqlConnectionInfo taken = new SqlConnectionInfo();
        taken.setName("Reports");
        // Fills the store with a connection whose name is then taken.
        SqlConnectionManager.getInstance().save(taken);
        Display display = Display.getDefault();
        SqlConnectionInfo original = new SqlConnectionInfo();
        original.setName("Sales");
        SqlConnectionDialog dialog = SqlConnectionDialog.create(new Shell(display), original, SqlConnectionManager.getInstance());
        dialog.setBlockOnOpen(false);
        dialog.open();
        // Polls every 100 ms until the duplicate-name message appears, then closes it without
        // re-arming.
        Runnable closer = new Runnable() {
            public void run() {
                Shell message = shell(display, "Duplicate connection name");
                if (message == null) {
                    display.timerExec(100, this);
                } else {
                    message.close();
                }
            }
        };
        try {
            find(dialog.getShell(), Text.class, new ArrayList<>()).get(0).setText("Reports");
            display.timerExec(100, closer);
            // The message box opens during this call, and the closer dismisses it so the call can
            // return.
            button(dialog.getShell(), "&Save").notifyListeners(SWT.Selection, null);
            // The refused save leaves the original's name unchanged.
            assertEquals("Sales", original.getName());
        } finally {
            // Cancels the closer in case the message never appeared.
            display.timerExec(-1, closer);
            dialog.close();
        }
    }

    @Test
    void aRefusedTestConnectionIsReportedAndTheButtonsComeBack() throws Exception {
        int port;
        // Binding port 0 gets a free port, and closing the socket right away leaves nothing
        // listening there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Display display = Display.getDefault();
        SqlConnectionInfo original = new SqlConnectionInfo();
        original.setName("Closed");
        original.setSqlFormat(SqlFormat.POSTGRE);
        original.setServer(new ServerDescription("127.0.0.1", port));
        SqlConnectionDialog dialog = SqlConnectionDialog.create(new Shell(display), original, SqlConnectionManager.getInstance());
        dialog.setBlockOnOpen(false);
        dialog.open();
        List<String> messages = new ArrayList<>();
        Runnable closer = new Runnable() {
            public void run() {
                Shell message = shell(display, "Test Connection");
                if (message == null) {
                    display.timerExec(100, this);
                } else {
                    messages.add(message.getText());
                    message.close();
                }
            }
        };
        try {
            Button test = button(dialog.getShell(), "&Test Connection");
            display.timerExec(100, closer);
            test.notifyListeners(SWT.Selection, null);
            // Dispatches events for up to 60 seconds until the closer has seen the result box,
            // sleeping 10 ms whenever the queue is empty.
            long end = System.currentTimeMillis() + 60000;
            while (messages.isEmpty() && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            assertEquals(List.of("Test Connection"), messages);
            // The Test Connection button is enabled again after the failure.
            assertTrue(test.isEnabled());
        } finally {
            display.timerExec(-1, closer);
            dialog.close();
        }
    }

    @Test
    void aSaveOverAFileThatCannotBeReadLeavesTheFile() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("sql-connections").toString());
        java.nio.file.Path file = app.utils.AppDataLocations.resolve("sql-connections.xml");
        // Content that cannot be parsed as the connections list.
        Files.writeString(file, "<list><broken");
        SqlConnectionInfo connection = new SqlConnectionInfo();
        connection.setName("Sales");

        SqlConnectionManager.getInstance().save(connection);
        // The file is left exactly as written.
        assertEquals("<list><broken", Files.readString(file));
    }
}
