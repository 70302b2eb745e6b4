package t3.eldanex.gui.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindowFactory;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.state.TabContext;

/**
 * The IntelliShell toolbar's saved scripts item: the saved scripts are not in the free edition, so
 * the item asks for the upgrade and opens the script history instead. The Run item runs the
 * editor's script, which goes into the script history.
 */
class ScriptEditorSavedScriptsTest {

    private Shell shell;
    private ScriptEditor editor;

    @BeforeEach
    void open() {
        // the browsers follow the main window's account and sharing changes
        new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        shell = new Shell(Display.getDefault());
        editor = new ScriptEditor(shell, null, "shop", "db.orders.find()");
    }

    @AfterEach
    void close() {
        // A tab saves its state on dispose through the main window, which this test has none of.
        for (Listener listener : editor.getListeners(SWT.Dispose)) {
            editor.removeListener(SWT.Dispose, listener);
        }
        shell.dispose();
    }

    @Test
    void theSavedScriptsAskForTheUpgradeAndShowTheHistoryInTheFreeEdition() {
        Display display = shell.getDisplay();
        List<Shell> before = List.of(display.getShells());
        List<String> windows = new ArrayList<>();
        Runnable answer = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                // the upgrade prompts first: the history window's preview opens one of its own
                List<Shell> opened = new ArrayList<>();
                for (Shell window : display.getShells()) {
                    if (!before.contains(window) && !window.isDisposed() && window.isVisible()) {
                        opened.add(window);
                    }
                }
                boolean prompted = false;
                for (Shell window : opened) {
                    if (window.getText().equals("Upgrade to unlock")) {
                        windows.add(window.getText());
                        window.close();
                        prompted = true;
                    }
                }
                if (!prompted) {
                    opened.forEach(window -> {
                        windows.add(window.getText());
                        window.close();
                    });
                }
            }
        };
        display.timerExec(200, answer);
        editor.dropDownControl.notifyListeners(SWT.Selection, new Event());
        display.timerExec(-1, answer);

        assertEquals("Upgrade to unlock", windows.get(0));
        assertEquals("Script history and script browser", windows.get(windows.size() - 1), windows.toString());
    }

    @Test
    void theRunItemPutsTheScriptInTheHistory() {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        try {
            Connection2 config = new Connection2();
            config.setHostAndPort("127.0.0.1", String.valueOf(((InetSocketAddress) server.getLocalAddress()).getPort()));
            ScriptEditor runner = new ScriptEditor(shell, new OpenConnection(config), "shop", "db.orders.countDocuments()");
            ToolItem run = runner.anchorControl.getItem(0);

            run.notifyListeners(SWT.Selection, new Event());

            assertTrue(ScriptHistorySettings.getInstance().getItems().stream()
                    .anyMatch(item -> item.toString().equals("db.orders.countDocuments()")));
            runner.stop();
        } finally {
            server.shutdown();
        }
    }
}
