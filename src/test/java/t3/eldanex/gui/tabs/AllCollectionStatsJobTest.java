package t3.eldanex.gui.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.state.TabContext;

/**
 * The main window opens the statistics of all collections of a database: one document per
 * collection, which the last-page button pages through.
 */
class AllCollectionStatsJobTest {

    private MongoServer server;
    private Connection3 connection;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new Connection3(config);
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
        tab.pageSize = 2;
        long end = System.currentTimeMillis() + 60000;
        while (tab.getResultSet() == null && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
        try {
            assertEquals(4, tab.getResultSet().getDocuments().size());
            assertEquals("(1) a", tab.getResultSet().getFirst().getName());
            assertTrue(tab.lastPageItem.getEnabled());

            // Four documents by pages of two: the last page holds the third and the fourth.
            tab.showLastPage();
            assertEquals(2, tab.resultsView.getDocument().getEntries().size());
            assertFalse(tab.lastPageItem.getEnabled());
        } finally {
            tab.getTabItem().dispose();
        }
    }
}
