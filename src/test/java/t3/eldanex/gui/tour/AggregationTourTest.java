package t3.eldanex.gui.tour;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.aggregation.AggregationHost;
import t3.utils.preferences.AppPreferences;
import t3.utils.state.TabContext;

/**
 * The aggregation tour: the free edition's gate on the Aggregate entry keeps it from starting; a
 * new editor built behind the gate starts it, and its last step frames the editor's toolbar.
 */
class AggregationTourTest {

    private final Display display = Display.getDefault();
    private MongoServer server;
    private OpenConnection connection;
    private AppWindow window;
    private Shell shell;

    @BeforeEach
    void start() throws Exception {
        server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        connection = new OpenConnection(config);
        // the tour is shown once per user; a tour that an earlier test started is forgotten here
        AppPreferences.getInstance().getStore().remove("feature_tour_aggregation_tab");
        var instance = AggregationTutorial.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        window = new AppWindowFactory().createWindow(new TabContext("display", display));
        shell = new Shell(display);
        shell.setLayout(new FillLayout());
        shell.setSize(1000, 700);
    }

    @AfterEach
    void stop() {
        if (AggregationTutorial.getInstance() != null) {
            AggregationTutorial.getInstance().close();
        }
        shell.dispose();
        server.shutdown();
    }

    @Test
    void theTourStartsBehindTheGateAndFramesTheToolbar() {
        List<String> prompts = PromptCloser.closeWhile(display, () -> window.openAggregation());
        assertEquals(List.of("Upgrade to unlock"), prompts);
        assertNull(AggregationTutorial.getInstance());

        // the new stage's operator asks for the upgrade too; only those prompts are closed
        Runnable closeUpgrade = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell prompt : display.getShells()) {
                    if ("Upgrade to unlock".equals(prompt.getText())) {
                        prompt.close();
                    }
                }
            }
        };
        display.timerExec(200, closeUpgrade);
        AggregationHost editor = new AggregationHost(window, shell, SWT.NONE, false, connection, "shop", "orders", true);
        display.timerExec(-1, closeUpgrade);
        shell.open();
        AggregationTutorial tour = AggregationTutorial.getInstance();
        pump();
        assertTrue(tour.started);

        // the toolbar takes the window's width once the window is laid out, later in a long run (the
        // client area may read 0 until then, so the wait is on the size the window was given)
        Control toolbar = editor.getChildren()[0];
        for (long end = System.currentTimeMillis() + 60000; toolbar.getSize().x < shell.getSize().x - 20
                && System.currentTimeMillis() < end;) {
            pump();
        }
        // one step at a time, as a user clicks through them: a shell resized twice in one pass of a loaded
        // window system may keep the first size
        for (int step = 1; step <= 4; step++) {
            tour.popup.nextStep();
            pump();
        }
        Point at = toolbar.toDisplay(0, 0);
        Rectangle size = toolbar.getBounds();
        assertEquals(new Rectangle(at.x - 1, at.y - 1, size.width + 2, size.height + 2), tour.mouseGuard.getShell().getBounds());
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
