package t3.utils.collectionview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.InetSocketAddress;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.eldanex.gui.DocumentTab;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.aq.tabfolder.FocusControl;
import t3.utils.state.TabContext;

/**
 * Opening a collection from the main window, and a find in a results tab: the collection tab is
 * not in the free edition, so both ask for the upgrade, and nothing is read.
 */
class CollectionTabJobTest {

    private MongoServer server;
    private Connection3 connection;
    private final Display display = Display.getDefault();

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new Connection3(config);
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1).append("qty", 10));
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    /** Runs the action and closes (and returns the titles of) the dialogs that it opens. */
    private List<String> promptsDuring(Runnable action) {
        List<String> prompts = PromptCloser.closeWhile(display, () -> action.run());
        return prompts;
    }

    @Test
    void openingACollectionAsksForTheUpgradeInTheFreeEdition() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        FocusControl folder = window.getTabManager().getActiveFolder();
        int tabs = folder.getTabs().length;
        DocumentTab[] tab = new DocumentTab[1];

        List<String> prompts = promptsDuring(() -> tab[0] = window.openDocument(connection, "shop", "orders", "test"));

        assertNull(tab[0]);
        assertEquals(List.of("Upgrade to unlock"), prompts);
        assertEquals(tabs, folder.getTabs().length);
    }

    @Test
    void aFindInAResultsTabAsksForTheUpgradeAndReadsNothing() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        FocusControl folder = window.getTabManager().getActiveFolder();
        DocumentTab tab = window.openFindResults(folder, connection, "shop", "orders", false, "test");
        assertNotNull(tab);

        List<String> prompts = promptsDuring(() -> tab.runFind("{qty: {$gt: 5}}", "{}", "{qty: -1}", 0, 0, false, null));

        assertEquals(List.of("Upgrade to unlock"), prompts);
        assertNull(tab.getResultSet());
        assertEquals("{qty: {$gt: 5}}", tab.getQueryBase());
    }
}
