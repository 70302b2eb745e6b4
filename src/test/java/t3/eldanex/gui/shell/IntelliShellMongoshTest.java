/*
 * Runs scripts through the installed mongosh against in-memory MongoServer instances and checks
 * both what the scripts wrote to the database and what the editor's views show. Each test points
 * the app.shellPath system property at the binary, builds a ScriptEditor (directly or through the
 * main window's toolbar) and drives it through runAndWait. find and child locate and expand
 * widgets the way a user would reach them. Each test's finally block clears app.shellPath and
 * disposes the windows it made, and shuts down its server where it started one, so later tests see
 * no leftover global state. Every test is skipped by an assumption when the binary is not
 * executable.
 */
package t3.eldanex.gui.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.utils.LicensedEdition;
import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.MongoVersion;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import stubs.MongoLauncher;
import t3.utils.editor.code.CodeEditor;
import t3.utils.exec.ShellResolver;
import t3.utils.state.TabContext;
import t3.utils.widgets.SplitPane;

/**
 * IntelliShell runs its script in mongosh (installed by npm into tools/mongosh, given by
 * -Dapp.shellPath) against the in-memory server, and what the shell prints reaches the result
 * views; the toolbar's shell runs in the database selected in the connection tree. Skipped when
 * mongosh is not installed.
 */
class IntelliShellMongoshTest {

    /**
     * Resolved against the working directory, so the binary is only found when the tests run from
     * the project root.
     */
    private static final Path MONGOSH = Paths.get("tools/mongosh/node_modules/.bin/mongosh").toAbsolutePath();

    /** mongosh's driver wants wire version 9 or more; the in-memory server reports 8 for 5.0. */
    private static final MongoVersion MONGO_5_0 = new MongoVersion() {
        public List<Integer> getVersionArray() {
            return List.of(5, 0, 0);
        }

        // Any value of 9 or more satisfies mongosh's driver; 13 is reported alongside the 5.0.0
        // version array above.
        public int getWireVersion() {
            return 13;
        }
    };

    /**
     * Depth-first in child order, testing each child before its descendants, so the first match in
     * widget order wins: in an editor, CodeEditor yields the script pane before the output pane.
     * Returns null when no control of the type exists, so a chained call then fails with a
     * NullPointerException.
     */
    private static <T> T find(Composite parent, Class<T> type) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T found = find((Composite) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The editor's first toolbar item is its Run item, which stays disabled while a run is in
     * progress; its return to enabled is taken as the end of the run.
     */
    private static void runAndWait(Display display, ScriptEditor editor) {
        ToolItem runItem = find(editor, ToolBar.class).getItem(0);
        editor.run();
        // The loop dispatches display events so the UI keeps working while it waits, sleeping when
        // the queue is empty, and gives up after 60000 ms.
        long end = System.currentTimeMillis() + 60000;
        while (!runItem.isEnabled() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // A run that timed out fails here, rather than letting the caller check results the shell
        // never produced.
        assertTrue(runItem.isEnabled(), "the shell did not finish");
    }

    @Test
    void theToolbarShellRunsInTheDatabaseSelectedInTheTree() {
        Assumptions.assumeTrue(Files.isExecutable(MONGOSH), "mongosh is not installed in tools/mongosh");
        // Port 0 lets the server take a free port, which is read back on the next line but one.
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setName("Shell server");
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        // Registering the configuration makes the window's connection tree list it under "Shell
        // server"; the finally block removes it again.
        ConnectionManager.getInstance().getConnections().put(config);
        OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        // The insert creates the shop database on the server, so it has something to appear under
        // in the tree.
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("qty", 1));
        System.setProperty("app.shellPath", MONGOSH.toString());
        // With the licensed edition, openIntelliShell opens a tab instead of asking for the
        // upgrade as it does in the free edition; revoked in finally.
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        try {
            window.reloadConnections();
            Tree tree = window.getConnectionTree().getTree();
            // child fires the expand listeners for the server item, so its databases exist before
            // "shop" is looked up and selected.
            tree.setSelection(child(child(tree.getItems(), "Shell server").getItems(), "shop"));

            PromptCloser.closeWhile(Display.getDefault(), () -> window.openIntelliShell("globalToolbar"));
            // The opened shell becomes the selected tab of the active folder, and that tab's
            // control is the ScriptEditor.
            ScriptEditor editor = (ScriptEditor) window.getTabManager().getActiveFolder().getSelection().getControl();
            // The script stores db.getName(), so the database the shell actually ran in can be
            // read back from the server.
            find(editor, CodeEditor.class).setText("db.marks.insertOne({ db: db.getName() })");
            runAndWait(Display.getDefault(), editor);

            assertEquals("shop", connection.getDatabase("shop").getCollection("marks").find().first().getString("db"));
        } finally {
            // Edition, system property and registered connection are process-wide, so they are
            // reset before anything else is disposed.
            LicensedEdition.revoke();
            System.clearProperty("app.shellPath");
            window.getShell().dispose();
            connection.close();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /** A "use" line with a trailing comment switches the database; one inside a template literal stays text. */
    @Test
    void useLineWithACommentSwitchesAndOneInATemplateLiteralStays() {
        Assumptions.assumeTrue(Files.isExecutable(MONGOSH), "mongosh is not installed in tools/mongosh");
        MongoServer server = MongoLauncher.start(0);
        System.setProperty("app.shellPath", MONGOSH.toString());
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        OpenConnection connection = new OpenConnection(config);
        try {
            // The editor starts in shop; the first line switches to crm despite its trailing
            // comment, while the template literal holds a "use shop" line that must stay part of
            // the string. A lead found in crm with note "\nuse shop\n" proves both.
            runAndWait(Display.getDefault(), new ScriptEditor(window.getShell(), connection, "shop",
                    "use crm // the leads\ndb.leads.insertOne({ db: db.getName(), note: `\nuse shop\n` })"));
            // Had the switch failed, crm would hold no leads and getString would be called on
            // null.
            Document lead = connection.getDatabase("crm").getCollection("leads").find().first();
            assertEquals(List.of("crm", "\nuse shop\n"), List.of(lead.getString("db"), lead.getString("note")));
        } finally {
            System.clearProperty("app.shellPath");
            window.getShell().dispose();
            connection.close();
            server.shutdown();
        }
    }

    /**
     * A connection set to use the global shell settings runs its script in the shell those settings
     * give, not in the one its own shell settings, left unused, still name (the script did not run).
     */
    @Test
    void aConnectionOnTheGlobalShellSettingsRunsInTheGlobalShell() {
        Assumptions.assumeTrue(Files.isExecutable(MONGOSH), "mongosh is not installed in tools/mongosh");
        MongoServer server = MongoLauncher.start(0);
        System.setProperty("app.shellPath", MONGOSH.toString());
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        // A path that does not exist: a run through this shell would insert nothing, so the count
        // of 1 shows another shell ran.
        config.setShellLocator(ShellResolver.userShell("/nowhere/mongosh"));
        OpenConnection connection = new OpenConnection(config);
        try {
            runAndWait(Display.getDefault(), new ScriptEditor(window.getShell(), connection, "shop", "db.marks.insertOne({ ran: 1 })"));
            assertEquals(1, connection.getDatabase("shop").getCollection("marks").countDocuments());
        } finally {
            System.clearProperty("app.shellPath");
            window.getShell().dispose();
            connection.close();
            server.shutdown();
        }
    }

    /** A syntax error names the script's own line, and the output shows no password of the connection. */
    @Test
    void anErrorNamesTheScriptsLineAndTheOutputShowsNoPassword() {
        Assumptions.assumeTrue(Files.isExecutable(MONGOSH), "mongosh is not installed in tools/mongosh");
        System.setProperty("app.shellPath", MONGOSH.toString());
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", "27017"); // not reached: the script does not parse
        // A SCRAM-SHA-256 login with a password whose text is then searched for in the output.
        config.setAuthMechanism(AuthMechanism.SHA256);
        config.setUsername("ada");
        config.setPassword("pw-s3cret");
        try {
            ScriptEditor editor = new ScriptEditor(window.getShell(), new OpenConnection(config), "shop", "var total = ;\nprint(total)");
            runAndWait(Display.getDefault(), editor);
            // the output pane is the split's second editor, below the script's
            String shown = Arrays.stream(find(editor, SplitPane.class).getChildren()).filter(CodeEditor.class::isInstance)
                    .map(pane -> ((CodeEditor) pane).getText()).reduce((script, output) -> output).orElseThrow();
            assertTrue(shown.contains("SyntaxError: Unexpected token (1:") && !shown.contains("pw-s3cret"), shown);
        } finally {
            System.clearProperty("app.shellPath");
            window.getShell().dispose();
        }
    }

    /** The child item with the text, its children read as a click on its arrow reads them. */
    private static TreeItem child(TreeItem[] items, String text) {
        TreeItem item = Arrays.stream(items).filter(candidate -> text.equals(candidate.getText())).findFirst().orElseThrow();
        Event expand = new Event();
        expand.item = item;
        // SWT.Expand is sent with the item as the event item, so the tree's expand listeners read
        // its children as on a click; setExpanded alone sends no such event.
        item.getParent().notifyListeners(SWT.Expand, expand);
        item.setExpanded(true);
        return item;
    }

    @Test
    void scriptsRunInMongoshAndTheirResultsShow() {
        Assumptions.assumeTrue(Files.isExecutable(MONGOSH), "mongosh is not installed in tools/mongosh");
        Display display = Display.getDefault();
        new AppWindowFactory().createWindow(new TabContext("display", display));
        // MONGO_5_0 makes the server report a wire version mongosh's driver accepts.
        MongoServer server = new MongoServer(new MemoryBackend().version(MONGO_5_0));
        server.bind("127.0.0.1", 0);
        System.setProperty("app.shellPath", MONGOSH.toString());
        Shell shell = new Shell(display);
        try {
            Connection2 config = new Connection2();
            // getLocalAddress is cast to InetSocketAddress to read the port bound to port 0.
            config.setHostAndPort("127.0.0.1", String.valueOf(((InetSocketAddress) server.getLocalAddress()).getPort()));
            OpenConnection connection = new OpenConnection(config);
            connection.getDatabase("shop").getCollection("orders")
                    .insertMany(List.of(new Document("_id", 1).append("qty", 10), new Document("_id", 2).append("qty", 20)));

            ScriptEditor editor = new ScriptEditor(shell, connection, "shop", "db.orders.find()");
            runAndWait(display, editor);
            IntelliShellPanel panel = find(editor, IntelliShellPanel.class);
            // The panel's StackLayout shows the view of the last result as its top control.
            Control shown = ((StackLayout) panel.getLayout()).topControl;
            // The two inserted orders give two rows in the documents view.
            assertEquals(2, find((Composite) shown, Tree.class).getItemCount());
            // a run that prints no documents (an error) leaves none of the run before it showing
            find(editor, CodeEditor.class).setText("db.orders.find({ $foo: 1 })");
            runAndWait(display, editor);
            assertEquals(null, ((StackLayout) panel.getLayout()).topControl);

            // The last statement's value is the array [2, 4, 6], so the output view rather than
            // the documents view ends on top, with three rows.
            ScriptEditor script = new ScriptEditor(shell, connection, "shop",
                    "db.orders.insertOne({ _id: 3, qty: 30 });\n[1, 2, 3].map(x => x * 2)");
            runAndWait(display, script);
            assertEquals(3, connection.getDatabase("shop").getCollection("orders").countDocuments());
            IntelliShellOutputView array = find(script, IntelliShellOutputView.class);
            assertEquals(array, ((StackLayout) find(script, IntelliShellPanel.class).getLayout()).topControl);
            assertEquals(3, find(array, Tree.class).getItemCount());

            // The "use crm;" line ends with a semicolon; the stored db.getName() must still read
            // crm.
            runAndWait(display, new ScriptEditor(shell, connection, "shop", "use crm;\ndb.leads.insertOne({ db: db.getName() })"));
            assertEquals("crm", connection.getDatabase("crm").getCollection("leads").find().first().getString("db"));
        } finally {
            System.clearProperty("app.shellPath");
            shell.dispose();
            server.shutdown();
        }
    }
}
