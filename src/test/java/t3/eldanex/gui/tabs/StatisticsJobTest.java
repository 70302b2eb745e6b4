/*
 * Checks the tabs that show the server's build info and the statistics of a database and a
 * collection, against an in-memory Mongo server. Before each test, a MemoryBackend server is bound
 * and one document is inserted into shop.orders, so the counts are known. Each tab reads its reply
 * off the UI thread. The tests pump the display, with a 50 ms timer waking the sleeping loop,
 * until the tab's result set appears, then read the first document or the tree rows. The close
 * test acts before any reply arrives and checks that the tab asks first.
 */
package t3.eldanex.gui.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.utils.DocumentQuery;
import app.utils.TextUtils;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.state.TabContext;

/**
 * The main window opens the server's build info and the statistics of a database and of a
 * collection, each in a tab that shows the server's reply.
 */
class StatisticsJobTest {

    private MongoServer server;
    private OpenConnection connection;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    @Test
    void theMainWindowShowsServerDatabaseAndCollectionStatistics() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));

        // shown waits for the reply, disposes the tab and returns the first document, so the three
        // tabs are checked one after the other.
        RootNode buildInfo = shown(display, window.openServerBuildInfo(connection));
        assertEquals("(1) {build info}", buildInfo.getName());
        assertNotNull(buildInfo.findChild("version"));

        RootNode databaseStats = shown(display, window.openDatabaseStats(connection, "shop"));
        assertEquals("(1) {database stats}", databaseStats.getName());
        assertEquals("shop", databaseStats.findChild("db").getValue());

        RootNode collectionStats = shown(display, window.openCollectionStats(connection, "shop", "orders"));
        assertEquals("(1) {collection stats}", collectionStats.getName());
        // One document was inserted in start, so the count is 1. It is read as a Number because
        // its exact numeric type is not fixed.
        assertEquals(1, ((Number) collectionStats.findChild("count").getValue()).intValue());
    }

    /** The size fields of a collection's statistics show their formatted size, the others their value (sizes showed raw). */
    @Test
    void collectionStatisticsShowTheirSizesFormatted() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            CollectionStatsTab tab = window.openCollectionStats(connection, "shop", "orders");
            for (long end = System.currentTimeMillis() + 60000; tab.getResultSet() == null && System.currentTimeMillis() < end;) {
                if (!display.readAndDispatch()) {
                    display.timerExec(50, () -> { });
                    display.sleep();
                }
            }
            Map<String, String> shown = new HashMap<>();
            // The first tree row is the statistics document. Each of its child rows has the field
            // name in column 0 and the shown value in column 1.
            for (TreeItem item : tab.resultsView.getTreeView().getTree().getItem(0).getItems()) {
                shown.put(item.getText(0), item.getText(1));
            }

            // The raw size is read from the result set and formatted with TextUtils.formatSize, so
            // the test matches whatever format the tab uses.
            long size = ((Number) tab.getResultSet().getFirst().findChild("size").getValue()).longValue();
            assertEquals(TextUtils.formatSize(size), shown.get("size"));
            // count is not a size field, so it shows its plain value.
            assertEquals("1", shown.get("count"));
        } finally {
            window.getShell().dispose();
        }
    }

    /** Closing a statistics tab while its report is still read asks first: declining keeps the tab. */
    @Test
    void closingAStatisticsTabWhileItReadsAsksFirst() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            DatabaseStatsTab tab = window.openDatabaseStats(connection, "shop");

            // Closing right after opening, before the reply has come, raises one prompt titled
            // Close. PromptCloser dismisses it, which declines the close.
            assertEquals(List.of("Close"), PromptCloser.closeWhile(display, window::closeCurrent));
            // Declining leaves the tab open.
            assertFalse(tab.isDisposed());
        } finally {
            window.getShell().dispose();
        }
    }

    /** The document the tab shows once the reply has come. */
    private static RootNode shown(Display display, AbstractStatsTab tab) {
        // A supplier so the loop reads the tab's current result set on each pass.
        Supplier<DocumentQuery> result = tab::getResultSet;
        long end = System.currentTimeMillis() + 60000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
        // The tab is disposed before its document is returned. The test keeps only the data and
        // not the widgets.
        tab.getTabItem().dispose();
        // Fails with a NullPointerException if no reply came within the minute.
        return result.get().getFirst();
    }
}
