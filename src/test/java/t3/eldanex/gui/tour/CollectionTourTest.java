package t3.eldanex.gui.tour;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.DocumentTab;
import app.eldanex.gui.PromptCloser;
import app.utils.PaidEditions;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.preferences.AppPreferences;
import t3.utils.state.TabContext;

/**
 * The collection tour: the free edition's gate on opening a collection keeps it from starting; a
 * collection tab that is built (the results of a find) starts it, and its steps frame the tab's
 * parts.
 */
class CollectionTourTest {

    private final Display display = Display.getDefault();
    private MongoServer server;
    private OpenConnection connection;
    private AppWindow window;

    @BeforeEach
    void start() throws Exception {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
        // the tour is shown once per user; a tour that an earlier test started is forgotten here
        AppPreferences.getInstance().getStore().remove("feature_tour_collection_tab");
        var instance = CollectionTutorial.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.getShell().setSize(1000, 700);
        window.getShell().open();
    }

    @AfterEach
    void stop() {
        if (CollectionTutorial.getInstance() != null) {
            CollectionTutorial.getInstance().close();
        }
        PaidEditions.set(false);
        window.getShell().dispose();
        server.shutdown();
    }

    @Test
    void theTourStartsBehindTheGateAndFramesTheRunToolbar() {
        List<String> prompts = PromptCloser.closeWhile(display, () -> window.openDocument(connection, "shop", "orders", "test"));
        assertEquals(List.of("Upgrade to unlock"), prompts);
        assertNull(CollectionTutorial.getInstance());

        PaidEditions.set(true);
        DocumentTab tab = window.openDocument(connection, "shop", "orders", "test");
        CollectionTutorial tour = CollectionTutorial.getInstance();
        pump();
        assertTrue(tour.started);
        assertEquals(1, AppPreferences.getInstance().getStore().getInt("feature_tour_collection_tab"));
        // the welcome step's popup grows to its text: its whole body and its button show
        Control cut = cutOff(tour.popup.getShell(), tour.popup.getShell().toDisplay(0, tour.popup.getShell().getClientArea().height).y);
        assertNull(cut, () -> cut + " at " + cut.getBounds() + " in " + tour.popup.getShell().getBounds());

        // the tab's first find has ended and its tool bar has its items' final widths
        for (int i = 0; i < 4 || i < 40 && tab.getResultSet() == null; i++) {
            pump();
        }
        // one step at a time, as a user clicks through them: a shell resized twice in one pass of a loaded
        // window system may keep the first size
        for (int step = 1; step <= 3; step++) {
            tour.popup.nextStep();
            pump();
        }
        ToolBar bar = tab.getActionBar();
        Point at = bar.toDisplay(0, 0);
        int width = 0;
        for (ToolItem item : bar.getItems()) {
            width += item.getBounds().width;
        }
        assertEquals(new Rectangle(at.x - 1, at.y - 1, width + 2, bar.getBounds().height + 2), tour.mouseGuard.getShell().getBounds());
    }

    /** The first visible control under the composite that reaches below the given display row. */
    private static Control cutOff(Composite parent, int bottom) {
        for (Control child : parent.getChildren()) {
            if (child.isVisible() && child.toDisplay(0, child.getSize().y).y > bottom) {
                return child;
            }
            Control cut = child instanceof Composite && child.isVisible() ? cutOff((Composite) child, bottom) : null;
            if (cut != null) {
                return cut;
            }
        }
        return null;
    }

    private void pump() {
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }
}
