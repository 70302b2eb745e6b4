/*
 * Puts an in-memory MongoDB server behind a connection and opens a database statistics tab for
 * "shop" in an application window. It then saves the tab folder's state, sends it through XStream
 * XML and back, and rebuilds a tab folder from that copy in a new shell. The test pumps SWT events
 * until a restored statistics tab holds a report, then checks the report's database name. For the
 * length of each test, the "app.dataDir" system property points at a fresh temporary directory.
 */
package t3.eldanex.gui.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PrimaryTabFolderContainer;
import app.utils.DocumentQuery;
import app.utils.XStreamSerializer;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.state.SessionManager;
import t3.utils.state.StateSection;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

/**
 * A statistics tab saved with the session comes back on its database and reads the report again.
 */
class StatsTabRestoreTest {

    private MongoServer server;
    private OpenConnection connection;
    private String dataDir;

    @BeforeEach
    void start() throws Exception {
        // Keep the earlier value so stop() can put it back; null means the property was unset, and
        // stop() then clears it.
        dataDir = System.getProperty("app.dataDir");
        System.setProperty("app.dataDir", Files.createTempDirectory("stats").toString());
        server = new MongoServer(new MemoryBackend());
        // Port 0 lets the system pick a free port, which is read back from getLocalAddress() when
        // the connection is configured.
        server.bind("127.0.0.1", 0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        connection = new OpenConnection(config);
        // One insert creates the "shop" database, so the statistics tab has a database to report
        // on.
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
    }

    @AfterEach
    void stop() {
        server.shutdown();
        if (dataDir == null) {
            System.clearProperty("app.dataDir");
        } else {
            System.setProperty("app.dataDir", dataDir);
        }
    }

    @Test
    void savedDatabaseStatisticsComeBack() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.open();
        // The restored tab opens its connection by the saved id.
        window.getConnectionManager().getConnections().put(connection.getConfig());
        DatabaseStatsTab tab = window.openDatabaseStats(connection, "shop");
        TabFolderContainer tabs = window.getTabManager();

        // The session as it is saved at exit and read at the next start.
        StateSection saved = (StateSection) XStreamSerializer.fromXML(XStreamSerializer.toXml(((Stateful) tabs).saveState()));
        // Only the StateSection values among the saved params go to the SessionManager singleton
        // before the restore; other values are skipped.
        for (Object value : saved.getParams().values()) {
            if (value instanceof StateSection) {
                SessionManager.getInstance().store((StateSection) value);
            }
        }
        tab.getTabItem().dispose();
        Shell shell = new Shell(display);
        shell.setLayout(new GridLayout());
        shell.open();
        try {
            // The rebuilt folder gets the new shell as its parent and the window under
            // "appWindow", both looked up by key in the TabContext.
            TabFolderContainer restored = Stateful.createContent(PrimaryTabFolderContainer.class, saved,
                    new TabContext("parent", shell, "appWindow", window));
            // Each call scans the restored tabs again and yields the first DatabaseStatsTab result
            // set that is not null, so it stays null until the report has loaded.
            Supplier<DocumentQuery> result = () -> Arrays.stream(restored.getAllTabs()).map(ContainerTabItem::getControl)
                    .filter(DatabaseStatsTab.class::isInstance).map(c -> ((DatabaseStatsTab) c).getResultSet())
                    .filter(Objects::nonNull).findFirst().orElse(null);
            // Wait for the report for at most 60 seconds.
            long end = System.currentTimeMillis() + 60000;
            while (result.get() == null && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    // The empty timer wakes sleep() after 50 ms, so the deadline is checked again
                    // even when no event arrives.
                    display.timerExec(50, () -> { });
                    display.sleep();
                }
            }
            // The first document of the restored report names the database the tab was saved on.
            assertEquals("shop", result.get().getFirst().findChild("db").getValue());
        } finally {
            // Both shells are disposed even when the wait or the assertion fails.
            shell.dispose();
            window.getShell().dispose();
        }
    }
}
