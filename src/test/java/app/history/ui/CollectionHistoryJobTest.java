package app.history.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.net.InetSocketAddress;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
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
 * The main window opens the collection history of a collection in a tab of its own; a collection
 * that nobody edited from the program has no recorded actions.
 */
class CollectionHistoryJobTest {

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
    void theMainWindowOpensTheHistoryOfACollection() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));

        CollectionHistoryTab tab = window.openCollectionHistory(connection, "shop", "orders");

        assertNotNull(tab);
        assertSame(tab, tab.getTabItem().getContent());
        assertEquals("Collection History: orders", tab.getTabItem().getText());
        assertEquals(0, tab.historyTable.getItemCount());
        while (Display.getDefault().readAndDispatch()) {
            // the tab's listeners are set up on the UI thread once it is open
        }
        tab.getTabItem().dispose();
    }
}
