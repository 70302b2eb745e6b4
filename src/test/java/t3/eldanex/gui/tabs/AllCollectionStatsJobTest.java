/*
 * Checks the tab that lists the statistics of every collection of a database, opened through
 * AppWindow.openAllCollectionStats. Before each test, a MemoryBackend server is bound and one
 * document is inserted into each of the four collections a, b, c and d of shop. Each test lowers
 * the tab's pageSize to 2 so that the four collections span two pages. It then pumps the display
 * until the tab's result set appears. The view test uses its own server, whose ViewBackend lists
 * an extra view and refuses its statistics. A repeating timer in that test records and closes any
 * dialog, so an error shows as a title instead of blocking.
 */
package t3.eldanex.gui.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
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
import t3.utils.state.TabContext;

/**
 * The main window opens the statistics of all collections of a database: one document per
 * collection (a view has none), shown a page at a time, which the last-page button pages through.
 */
class AllCollectionStatsJobTest {

    /**
     * Rebuilt before each test and shut down after it, so every test sees only the four
     * collections inserted in start.
     */
    private MongoServer server;
    private OpenConnection connection;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        // bind() returns the address the server listens on, and its port goes into the connection
        // settings.
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        for (String name : new String[] { "a", "b", "c", "d" }) {
            connection.getDatabase("shop").getCollection(name).insertOne(new Document("_id", 1));
        }
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    @Test
    void theMainWindowShowsTheStatisticsOfEachCollectionAndPagesToTheLast() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        AllCollectionStatsTab tab = window.openAllCollectionStats(connection, "shop");
        // Two per page, so the four collections give two pages: a and b, then c and d.
        tab.pageSize = 2;
        long end = System.currentTimeMillis() + 60000;
        while (tab.getResultSet() == null && System.currentTimeMillis() < end) {
            // When no event is pending, a no-op 50 ms timer makes sure sleep wakes up again so the
            // 60-second deadline is checked.
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
        try {
            // The result set holds all four documents even though a page shows two.
            assertEquals(4, tab.getResultSet().getDocuments().size());
            assertEquals("(1) a", tab.getResultSet().getFirst().getName());
            // More than one page exists, so the last-page button starts enabled.
            assertTrue(tab.lastPageItem.getEnabled());

            // Four documents by pages of two: the last page holds the third and the fourth.
            tab.showLastPage();
            // Four documents by pages of two leave two entries on the last page.
            assertEquals(2, tab.resultsView.getDocument().getEntries().size());
            // Once on the last page, the button turns itself off.
            assertFalse(tab.lastPageItem.getEnabled());
        } finally {
            tab.getTabItem().dispose();
        }
    }

    /** The first page shows one page of the collections too, not all of them. */
    @Test
    void theFirstPageShowsOnePageOfCollections() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        AllCollectionStatsTab tab = window.openAllCollectionStats(connection, "shop");
        tab.pageSize = 2;
        long end = System.currentTimeMillis() + 60000;
        while (tab.getResultSet() == null && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
        try {
            // Only the first page's two entries show, not all four documents.
            assertEquals(2, tab.resultsView.getDocument().getEntries().size());
        } finally {
            tab.getTabItem().dispose();
        }
    }

    /** The in-memory server, also listing a view beside the collections and refusing its statistics, as a server does. */
    static class ViewBackend extends MemoryBackend {
        @Override
        @SuppressWarnings("unchecked")
        public de.bwaldvogel.mongo.bson.Document handleCommand(io.netty.channel.Channel channel, String databaseName, String command,
                de.bwaldvogel.mongo.bson.Document query) {
            // Refuses collStats for the view with the error code and message given, as a real
            // server refuses it for a view.
            if ("collStats".equals(command) && "recent".equals(query.get("collStats"))) {
                throw new de.bwaldvogel.mongo.exception.MongoServerError(166, "Namespace shop.recent is a view, not a collection");
            }
            de.bwaldvogel.mongo.bson.Document reply = super.handleCommand(channel, databaseName, command, query);
            // Adds the view to the first batch of the listCollections reply, so the tab sees it
            // beside the real collections.
            if ("listCollections".equals(command)) {
                ((List<Object>) ((de.bwaldvogel.mongo.bson.Document) reply.get("cursor")).get("firstBatch"))
                        .add(new de.bwaldvogel.mongo.bson.Document("name", "recent").append("type", "view")
                                .append("options", new de.bwaldvogel.mongo.bson.Document("viewOn", "a").append("pipeline", List.of())));
            }
            return reply;
        }
    }

    /** A view of the database has no statistics of its own: those of its collections show. */
    @Test
    void aViewOfTheDatabaseLeavesTheStatisticsOfItsCollections() {
        MongoServer viewing = new MongoServer(new ViewBackend());
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(viewing.bind().getPort()));
        OpenConnection withView = new OpenConnection(config);
        withView.getDatabase("shop").getCollection("a").insertOne(new Document("_id", 1));
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<String> errors = new ArrayList<>();
        // Every 100 ms, records the title of each visible shell other than the main window, closes
        // it, and schedules itself again.
        Runnable close = new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell != window.getShell() && shell.isVisible()) {
                        errors.add(shell.getText());
                        shell.close();
                    }
                }
                display.timerExec(100, this);
            }
        };
        display.timerExec(100, close);
        AllCollectionStatsTab tab = window.openAllCollectionStats(withView, "shop");
        long end = System.currentTimeMillis() + 60000;
        // Also stops as soon as an error dialog has been recorded, instead of waiting the full
        // minute.
        while (tab.getResultSet() == null && errors.isEmpty() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
        // Cancels the repeating timer so it does not keep running into later tests.
        display.timerExec(-1, close);
        try {
            // No dialog means that the view's refused statistics did not surface as an error.
            assertEquals(List.of(), errors);
            // Collection a, which the view is defined on, still shows first.
            assertEquals("(1) a", tab.getResultSet().getFirst().getName());
        } finally {
            tab.getTabItem().dispose();
            withView.close();
            viewing.shutdown();
        }
    }
}
