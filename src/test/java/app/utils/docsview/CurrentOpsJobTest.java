package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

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
import app.utils.connman.Connection3;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.state.TabContext;

/**
 * The main window opens the server's current operations. The in-memory server knows no currentOp
 * command, so the tab shows no operation and the error of the read.
 */
class CurrentOpsJobTest {

    private MongoServer server;
    private Connection3 connection;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new Connection3(config);
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    @Test
    void theMainWindowReadsTheCurrentOperationsAndShowsTheServersRefusal() {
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
        CurrentOpsTab tab = window.openCurrentOperations(connection);
        long end = System.currentTimeMillis() + 10000;
        while (seen.isEmpty() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.timerExec(-1, closeDialogs);
        try {
            assertEquals(0, tab.getResultSet().getDocuments().size());
            assertTrue(String.join("\n", seen).contains(
                    "Couldn't read the current operations: Command failed with error 59 (CommandNotFound): "
                            + "'no such command: 'currentOp''"), String.join("\n", seen));
        } finally {
            tab.getTabItem().dispose();
        }
    }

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
