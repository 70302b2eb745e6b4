/*
 * Tests the window's current-operations tab against in-memory MongoDB servers bound to free local
 * ports. Each GUI test opens the tab and pumps the SWT event loop until a stop condition holds or
 * a deadline passes. In the error tests, a repeating timer closes each dialog that opens after the
 * tab and collects its label texts. The filter test instead records the currentOp commands a
 * custom backend receives and checks the filter built from the tab's filter row. The last test
 * checks CurrentOpFilter's namespace pattern without any GUI.
 */
package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BsonRegularExpression;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;
import stubs.MongoLauncher;
import t3.utils.state.TabContext;

/**
 * The main window opens the server's current operations. The in-memory server knows no currentOp
 * command, so the tab shows no operation and the error of the read; a server that knows it is
 * asked for the operations that the tab's filter row lets through.
 */
class CurrentOpsJobTest {

    /**
     * Created in start and shut down in stop for every test; only the first test uses this server,
     * the others start and shut down their own.
     */
    private MongoServer server;
    private OpenConnection connection;

    @BeforeEach
    void start() {
        // bind() with no arguments picks a free port and returns the bound address, so the
        // connection below reads the port from it.
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    @Test
    void theMainWindowReadsTheCurrentOperationsAndShowsTheServersRefusal() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        // Shells already open before the tab; only shells outside this list are treated as dialogs
        // the tab opened.
        List<Shell> before = List.of(display.getShells());
        List<String> seen = new ArrayList<>();
        // Closes new dialogs so a modal dialog cannot block the event loop, collecting their
        // labels first so the loop below can stop once one was seen.
        Runnable closeDialogs = new Runnable() {
            public void run() {
                for (Shell dialog : display.getShells()) {
                    if (!before.contains(dialog) && !dialog.isDisposed()) {
                        collectLabels(dialog, seen);
                        dialog.close();
                    }
                }
                // Re-arms itself every 100 ms until cancelled after the wait.
                display.timerExec(100, this);
            }
        };
        display.timerExec(100, closeDialogs);
        CurrentOpsTab tab = window.openCurrentOperations(connection);
        // Waits up to 60 seconds; the loop ends as soon as any dialog label was collected.
        long end = System.currentTimeMillis() + 60000;
        while (seen.isEmpty() && System.currentTimeMillis() < end) {
            // readAndDispatch returns false when no event is pending, and sleep then waits for the
            // next event or timer.
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // A negative delay cancels the pending timer, so the runnable stops re-arming after the
        // test.
        display.timerExec(-1, closeDialogs);
        try {
            assertEquals(0, tab.getResultSet().getDocuments().size());
            // The in-memory server answers currentOp with error 59, and the tab puts its own
            // prefix before that message; the joined labels are also the failure message.
            assertTrue(String.join("\n", seen).contains(
                    "Couldn't read the current operations: Command failed with error 59 (CommandNotFound): "
                            + "'no such command: 'currentOp''"), String.join("\n", seen));
        } finally {
            // Disposed in finally so a failing assertion still removes the tab.
            tab.getTabItem().dispose();
        }
    }

    @Test
    void aServerAnsweringOnlyWithAnErrorMessageShowsIt() {
        // Replies with an errmsg while ok is 1.0, so the reply carries an error message but no
        // error code, and the tab must still show it.
        MongoServer refusing = new MongoServer(new MongoLauncher.StandInBackend() {
            @Override
            public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
                if ("currentOp".equals(command)) {
                    return new Document("errmsg", "not authorized on admin").append("ok", 1.0);
                }
                return super.handleCommand(channel, databaseName, command, query);
            }
        });
        // Port 0 lets the system choose, and getLocalAddress then gives the real port.
        refusing.bind("127.0.0.1", 0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(refusing.getLocalAddress().getPort()));
        OpenConnection refused = new OpenConnection(config);
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<Shell> before = List.of(display.getShells());
        List<String> seen = new ArrayList<>();
        Runnable closeDialogs = new Runnable() {
            public void run() {
                for (Shell dialog : display.getShells()) {
                    if (!before.contains(dialog) && !dialog.isDisposed()) {
                        collectLabels(dialog, seen);
                        dialog.close();
                    }
                }
                display.timerExec(100, this);
            }
        };
        display.timerExec(100, closeDialogs);
        CurrentOpsTab tab = window.openCurrentOperations(refused);
        long end = System.currentTimeMillis() + 20000;
        while (seen.isEmpty() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.timerExec(-1, closeDialogs);
        // Cleanup runs before the assertion so a failed assertion leaves no connection or server
        // open.
        tab.getTabItem().dispose();
        refused.close();
        refusing.shutdown();
        assertTrue(String.join("\n", seen).contains("not authorized on admin"), String.join("\n", seen));
    }

    /** The stand-in, answering currentOp with no operation and keeping the commands it got. */
    static class CurrentOpBackend extends MongoLauncher.StandInBackend {
        /**
         * Filled on the server's network thread and read on the UI thread, hence a thread-safe
         * list.
         */
        final List<Document> received = new CopyOnWriteArrayList<>();

        @Override
        public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
            if ("currentOp".equals(command)) {
                received.add(query);
                // An empty inprog array with ok 1.0 is a successful answer listing no operation.
                return new Document("inprog", List.of()).append("ok", 1.0);
            }
            return super.handleCommand(channel, databaseName, command, query);
        }
    }

    @Test
    void theFilterRowRestrictsTheOperationsAskedFor() {
        CurrentOpBackend backend = new CurrentOpBackend();
        MongoServer filtering = new MongoServer(backend);
        filtering.bind("127.0.0.1", 0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(filtering.getLocalAddress().getPort()));
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        OpenConnection filtered = new OpenConnection(config);
        CurrentOpsTab tab = window.openCurrentOperations(filtered);
        // Sets the filter row; opTypeChecks[2] is the check whose operation type the assertion
        // below expects as insert.
        tab.allUsersCheck.setSelection(false);
        tab.databaseText.setText("shop");
        tab.clientText.setText("127.0.0.1");
        tab.opTypeChecks[2].setSelection(true);
        tab.activeCheck.setSelection(true);
        tab.waitingForLockCheck.setSelection(true);
        tab.secsRunningSpinner.setSelection(5);
        tab.refresh();
        long end = System.currentTimeMillis() + 60000;
        // Waits for two currentOp commands: the one from opening the tab and the one from refresh.
        while (backend.received.size() < 2 && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        tab.getTabItem().dispose();
        filtered.close();
        filtering.shutdown();

        // The opening read asks for every operation, the refresh for those the row lets through.
        Document filter = backend.received.stream().filter(query -> Boolean.FALSE.equals(query.get("$all"))).findFirst().orElseThrow();
        // The database becomes an anchored regex with an escaped dot; the client address below is
        // a prefix regex with its dots left unescaped.
        assertEquals("^shop\\..*", ((BsonRegularExpression) filter.get("ns")).getPattern());
        assertEquals("^127.0.0.1.*", ((BsonRegularExpression) filter.get("client")).getPattern());
        assertEquals(new Document("$in", List.of("insert")), filter.get("op"));
        assertEquals(true, filter.get("active"));
        assertEquals(true, filter.get("waitingForLock"));
        // The spinner's 5 becomes a strict greater-than on secs_running.
        assertEquals(new Document("$gt", 5), filter.get("secs_running"));
    }

    @Test
    void aCollectionFilterMatchesOnlyThatCollection() {
        app.utils.CurrentOpFilter filter = new app.utils.CurrentOpFilter();
        filter.setDatabase("shop");
        filter.setCollection("orders");
        // toMap holds ns as a java.util.regex.Pattern, not the BSON regex type the server
        // receives.
        java.util.regex.Pattern ns = (java.util.regex.Pattern) filter.toMap().get("ns");
        assertTrue(ns.matcher("shop.orders").find());
        // A collection that only begins with the name must not match, so the pattern must end at
        // the collection name.
        assertFalse(ns.matcher("shop.orders_archive").find());
    }

    /**
     * Walks the widget tree depth first and appends each non-empty label text; a Label is not a
     * Composite, so only containers are searched further.
     */
    private static void collectLabels(Composite parent, List<String> seen) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Label && !((Label) child).getText().isEmpty()) {
                seen.add(((Label) child).getText());
            } else if (child instanceof Composite) {
                collectLabels((Composite) child, seen);
            }
        }
    }
}
