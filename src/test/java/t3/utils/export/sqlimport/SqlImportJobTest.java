/*
 * Drives the SQL import tab in a real SWT window against an in-memory SQLite table. Each test
 * starts a MongoServer on a free port and registers a connection to it with ConnectionManager. It
 * then opens a SqlImportTab2 in a new tab and sets a SqlConnection on the tab directly, bypassing
 * the connection dialog. Results are read from the widgets or, for the preview, from
 * DocumentPreview's private documents list by reflection. Every wait loops the display in
 * dispatchUntil. The window, open connections, registered config and server are removed in
 * finally, since the ConnectionManager singleton outlives each test.
 */
package t3.utils.export.sqlimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.document.FieldType;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import convert.veltavio.SqlFormat;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoLauncher;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.export.ui3.DocumentPreview;
import t3.utils.state.TabContext;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlConnectionInfo;

/**
 * A SQL import opened on a connection of the MongoDB stand-in: the columns of the source table show
 * their SQL types, Run before a target collection is chosen says what is missing, and an existing
 * collection is a valid target.
 */
class SqlImportJobTest {

    @Test
    void theColumnsShowTheirSqlTypesAndRunAsksForTheTarget() throws Exception {
        // Sets app.dataDir to a new temporary directory before any window or connection is
        // created.
        System.setProperty("app.dataDir", Files.createTempDirectory("sqlimport").toString());
        // Port 0 is passed, and the actual port is read back from the server's local address.
        MongoServer server = MongoLauncher.start(0);
        InetSocketAddress address = server.getLocalAddress();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        // The config is registered first, because loadConnection below finds it by its id.
        ConnectionManager.getInstance().getConnections().put(config);
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        // An in-memory SQLite database lives only as long as this JDBC connection, so the tables
        // created here disappear when it is closed in finally.
        Connection jdbc = DriverManager.getConnection("jdbc:sqlite::memory:");
        try {
            ContainerTabFolder folder = window.getTabManager().getActiveFolder();
            ContainerTabItem item = window.getTabManager().addTab(folder, true);
            SqlImportTab2 tab = SqlImportTab2.create(folder, item,
                    ConnectionManager.getInstance().loadConnection(config.getId(), false), null, null);
            // The SQL source is only set once the tab has its target connection.
            dispatchUntil(display, () -> tab.targetConnection != null);

            try (Statement s = jdbc.createStatement()) {
                s.execute("CREATE TABLE customers (id INTEGER PRIMARY KEY, name TEXT)");
            }
            SqlConnectionInfo info = new SqlConnectionInfo();
            info.setSqlFormat(SqlFormat.POSTGRE);
            tab.sqlConnection = new SqlConnection(info, jdbc);
            // No catalog, the schema main and the table customers; setting this starts loading the
            // table's columns into columnViewer.
            tab.setSourceLocation(null, "main", "customers");
            // customers has two columns, id and name, so two rows mean the column load has
            // finished.
            dispatchUntil(display, () -> tab.columnViewer.getTable().getItemCount() == 2);
            // Column 1 of each row shows the SQL type as declared in CREATE TABLE.
            assertEquals(List.of("INTEGER", "TEXT"), Arrays.stream(tab.columnViewer.getTable().getItems())
                    .map(row -> row.getText(1)).collect(Collectors.toList()));

            List<String> shown = new ArrayList<>();
            // The one-element array lets the Runnable refer to itself so it can re-schedule itself
            // from inside its own body.
            Runnable[] closer = new Runnable[1];
            // Every 300 ms, each visible shell other than the main window is recorded as its title
            // plus the contents of its Text widgets, and then closed. This way a dialog that Run
            // opens and waits on can't hold up the test.
            closer[0] = () -> {
                for (Shell shell : display.getShells()) {
                    if (shell != window.getShell() && shell.isVisible()) {
                        shown.add(shell.getText() + ": " + texts(shell));
                        shell.close();
                    }
                }
                display.timerExec(300, closer[0]);
            };
            display.timerExec(300, closer[0]);
            try {
                ToolItem run = toolItem(tab, "Run");
                // A Selection event with the tool item as its widget acts as a click on Run.
                Event event = new Event();
                event.widget = run;
                // The listeners run on this thread. The timer closes any dialog they open, and
                // then this call can return.
                run.notifyListeners(SWT.Selection, event);
            } finally {
                // A negative delay cancels the scheduled closer, so it stops even if finding or
                // pressing Run threw.
                display.timerExec(-1, closer[0]);
            }
            // No target database has been set yet, so exactly one dialog must have appeared,
            // titled with the task error and naming the empty database.
            assertEquals(1, shown.size());
            assertTrue(shown.get(0).startsWith("Cannot run task: ") && shown.get(0).contains("The database name can't be empty"),
                    shown.get(0));

            // A collection that exists is a target too: the insertion mode says what becomes of its documents.
            ConnectionManager.getInstance().loadConnection(config.getId(), false).getDatabase("shop").createCollection("people");
            // The target is set on importUnit directly, without the pickers. Only issues titled
            // Invalid collection name are compared, so issues of other kinds don't affect this
            // check.
            tab.importUnit.getTarget().setTargetDatabase("shop");
            tab.importUnit.getTarget().setTargetCollection("people");
            assertEquals(List.of(), tab.importUnit.validate(tab.targetConnection).stream()
                    .filter(issue -> issue.title.equals("Invalid collection name")).map(issue -> issue.description).collect(Collectors.toList()));
        } finally {
            jdbc.close();
            window.getShell().dispose();
            ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /**
     * An INT UNSIGNED column (MariaDB's) is planned as Int64, so a value beyond the signed range
     * keeps its number (it was planned as Int32 and written as -1294967296).
     */
    @Test
    void anUnsignedIntColumnKeepsValuesBeyondTheSignedRange() throws Exception {
        // The edit does nothing, so the preview uses the column types as planned from the table.
        List<String> documents = preview("CREATE TABLE counters (id INTEGER PRIMARY KEY, hits INT UNSIGNED)",
                "INSERT INTO counters VALUES (1, 3000000000)", tab -> {
                });
        assertEquals(1, documents.size());
        // Whitespace is stripped so the check doesn't depend on how the preview lays out the
        // document. 3000000000 is above 2147483647, the largest signed 32-bit value.
        assertTrue(documents.get(0).replaceAll("\\s", "").contains("3000000000"), documents.get(0));
    }

    /**
     * A JSON column (planned as a document) whose value is an array is imported as that array (it
     * was stored as null: the value was parsed as a document only).
     */
    @Test
    void aJsonColumnHoldingAnArrayIsImportedAsTheArray() throws Exception {
        List<String> documents = preview("CREATE TABLE posts (id INTEGER PRIMARY KEY, tags JSON)",
                "INSERT INTO posts VALUES (1, '[\"red\", \"blue\"]')", tab -> {
                });
        assertEquals(1, documents.size());
        // With whitespace removed, tags must appear as a JSON array holding both strings, not as
        // quoted text.
        assertTrue(documents.get(0).replaceAll("\\s", "").contains("\"tags\":[\"red\",\"blue\"]"), documents.get(0));
    }

    /**
     * An integer column whose Mongo type is changed to Decimal128 keeps its number (it was stored as
     * null: only a SQL decimal could be read as a Decimal128).
     */
    @Test
    void anIntegerColumnTypedAsDecimal128KeepsItsNumber() throws Exception {
        List<String> documents = preview("CREATE TABLE stock (id INTEGER PRIMARY KEY, qty INTEGER)",
                "INSERT INTO stock VALUES (1, 3)", tab -> {
                    // Index 1 is qty, after id at index 0, in the column order of CREATE TABLE.
                    Object qty = ((ColumnSource) tab.columnViewer.getInput()).getColumns().get(1);
                    // applyValue sets the Mongo type of that column. The preview that follows this
                    // change is given time to arrive in preview's final dispatch loop.
                    new TypeEditingSupport(tab, tab.columnViewer).applyValue(qty, FieldType.NUMBER_DECIMAL);
                });
        assertEquals(1, documents.size());
        assertTrue(documents.get(0).replaceAll("\\s", "").contains("\"qty\":NumberDecimal(\"3\")"), documents.get(0));
    }

    /**
     * A text column holding JSON arrays whose Mongo type is changed to Array is imported as arrays
     * (the Array type was not read, so the text was stored).
     */
    @Test
    void aTextColumnTypedAsArrayIsImportedAsTheArray() throws Exception {
        List<String> documents = preview("CREATE TABLE scores (id INTEGER PRIMARY KEY, points TEXT)",
                "INSERT INTO scores VALUES (1, '[4, 7]')", tab -> {
                    // Same as above for points: it becomes ARRAY, so the text in the cell has to
                    // be read as a JSON array.
                    Object points = ((ColumnSource) tab.columnViewer.getInput()).getColumns().get(1);
                    new TypeEditingSupport(tab, tab.columnViewer).applyValue(points, FieldType.ARRAY);
                });
        assertEquals(1, documents.size());
        assertTrue(documents.get(0).replaceAll("\\s", "").contains("\"points\":[4,7]"), documents.get(0));
    }

    /**
     * Opens a SQL import of the table that the statement creates in a SQLite database, lets the
     * edit change its columns and returns the documents of the output preview.
     */
    private static List<String> preview(String createTable, String insert, Consumer<SqlImportTab2> edit) throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("sqlimport").toString());
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Connection jdbc = DriverManager.getConnection("jdbc:sqlite::memory:");
        try {
            ContainerTabFolder folder = window.getTabManager().getActiveFolder();
            SqlImportTab2 tab = SqlImportTab2.create(folder, window.getTabManager().addTab(folder, true),
                    ConnectionManager.getInstance().loadConnection(config.getId(), false), null, null);
            try (Statement s = jdbc.createStatement()) {
                s.execute(createTable);
                s.execute(insert);
            }
            SqlConnectionInfo info = new SqlConnectionInfo();
            info.setSqlFormat(SqlFormat.POSTGRE);
            tab.sqlConnection = new SqlConnection(info, jdbc);
            // The preview's documents are read from DocumentPreview's private documents field;
            // setAccessible lets get read it.
            Field documents = DocumentPreview.class.getDeclaredField("documents");
            documents.setAccessible(true);
            // The table name is the third word of the statement, for example "stock" from "CREATE
            // TABLE stock (...)". So createTable must begin with CREATE TABLE followed by the
            // name.
            tab.setSourceLocation(null, "main", createTable.split(" ")[2]);
            // Waits for the first non-empty preview, so the edit works on columns that are already
            // loaded.
            dispatchUntil(display, () -> {
                try {
                    return !((List<?>) documents.get(tab.previewViewer)).isEmpty();
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
            edit.accept(tab);
            // A condition that never holds runs all 200 rounds, at least 4 s of sleeps, giving the
            // preview that the edit reloads time to arrive.
            dispatchUntil(display, () -> false);
            // Unchecked cast: the field is read as a raw List and returned as strings.
            return (List<String>) documents.get(tab.previewViewer);
        } finally {
            jdbc.close();
            window.getShell().dispose();
            ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /**
     * done is checked before each round. A round dispatches every queued event and then sleeps 20
     * ms. After 200 rounds it returns without failing, so callers must check their own result
     * afterwards.
     */
    private static void dispatchUntil(Display display, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            while (display.readAndDispatch()) {
            }
            Thread.sleep(20);
        }
    }

    /**
     * Collects the text of every Text widget under parent, depth first, each followed by a space;
     * labels and other controls add nothing.
     */
    private static String texts(Composite parent) {
        StringBuilder texts = new StringBuilder();
        for (Control child : parent.getChildren()) {
            if (child instanceof Text) {
                texts.append(((Text) child).getText()).append(' ');
            } else if (child instanceof Composite) {
                texts.append(texts((Composite) child));
            }
        }
        return texts.toString();
    }

    /**
     * Returns the first tool item with this text, searching tool bars and nested composites depth
     * first in child order, or null if there is none. ToolBar is itself a Composite, but it is
     * tested first, so only its items are checked and its children are not searched.
     */
    private static ToolItem toolItem(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            ToolItem item = child instanceof ToolBar ? Arrays.stream(((ToolBar) child).getItems())
                    .filter(tool -> text.equals(tool.getText())).findFirst().orElse(null)
                    : child instanceof Composite ? toolItem((Composite) child, text) : null;
            if (item != null) {
                return item;
            }
        }
        return null;
    }
}
