package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.connman.model.ServerDescription;
import t3.utils.state.TabContext;

/**
 * Reopening a recent connection: the drop-down arrow of the toolbar's Connect item lists the saved
 * connections, the last changed first; choosing one opens it and shows it in the sidebar's
 * connection tree.
 */
class RecentConnectionJobTest {

    @Test
    void theConnectDropDownReopensTheChosenConnection() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("recent").toString());
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Display display = Display.getDefault();
        // Connections left open by other tests stay out of the tree.
        ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.open();
        Connection2 recent = new Connection2();
        recent.setName("Recent " + System.nanoTime());
        recent.setStandaloneServer(new ServerDescription("127.0.0.1", address.getPort()));
        recent.setLastModified(java.time.Instant.now().plusSeconds(3600));
        ConnectionManager.getInstance().getConnections().put(recent);
        Menu[] shown = new Menu[1];
        Listener onShow = event -> {
            if (event.widget instanceof Menu)
                shown[0] = (Menu) event.widget;
        };
        display.addFilter(SWT.Show, onShow);
        try {
            ToolItem connect = find(window.getShell());
            Event arrow = new Event();
            arrow.detail = SWT.ARROW;
            connect.notifyListeners(SWT.Selection, arrow);
            waitFor(display, () -> shown[0] != null);
            assertNotNull(shown[0]);
            MenuItem entry = Arrays.stream(shown[0].getItems()).filter(item -> item.getText().equals(recent.getDisplayName()))
                    .findFirst().orElseThrow();
            shown[0].setVisible(false);
            entry.notifyListeners(SWT.Selection, new Event());
            waitFor(display, () -> Arrays.stream(window.getConnectionTree().getTree().getItems())
                    .anyMatch(item -> item.getText().contains(recent.getName())));
            List<OpenConnection> open = ConnectionManager.getInstance().getOpenConnections();
            assertEquals(List.of(recent.getId()), open.stream().map(OpenConnection::getId).toList());
            assertTrue(Arrays.stream(window.getConnectionTree().getTree().getItems())
                    .anyMatch(item -> item.getText().contains(recent.getName())));
        } finally {
            display.removeFilter(SWT.Show, onShow);
            ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
            ConnectionManager.getInstance().getConnections().removeAll(List.of(recent.getId()));
            window.getShell().dispose();
            server.shutdownNow();
        }
    }

    /** A connection made by New connection in the connection dialog is listed first, as the last changed one. */
    @Test
    void aConnectionSavedInTheDialogComesFirstInTheDropDown() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("recent").toString());
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.open();
        ConnectionManager.ConnectionStore store = ConnectionManager.getInstance().getConnections();
        Connection2 older = new Connection2();
        older.setName("Older " + System.nanoTime());
        store.put(older);
        String name = "Made " + System.nanoTime();
        display.timerExec(1000, () -> {
            for (org.eclipse.swt.widgets.Shell shell : display.getShells())
                if (shell.getData() instanceof ConnectionDialog dialog) {
                    List<Control> controls = new java.util.ArrayList<>();
                    collect(shell, controls);
                    controls.stream().filter(c -> c instanceof org.eclipse.swt.widgets.Text).map(c -> (org.eclipse.swt.widgets.Text) c).findFirst().orElseThrow().setText(name);
                    dialog.okPressed();
                }
        });
        Menu[] shown = new Menu[1];
        Listener onShow = event -> {
            if (event.widget instanceof Menu)
                shown[0] = (Menu) event.widget;
        };
        display.addFilter(SWT.Show, onShow);
        try {
            assertTrue(new LocalConnectionManager(store).newConnection());
            Event arrow = new Event();
            arrow.detail = SWT.ARROW;
            find(window.getShell()).notifyListeners(SWT.Selection, arrow);
            waitFor(display, () -> shown[0] != null);
            assertEquals(name, shown[0].getItems()[0].getText());
            shown[0].setVisible(false);
        } finally {
            display.removeFilter(SWT.Show, onShow);
            store.removeAll(store.stream().filter(c -> c.getName().equals(name) || c == older).map(Connection2::getId).toList());
            window.getShell().dispose();
        }
    }

    private static void collect(Composite parent, List<Control> controls) {
        for (Control child : parent.getChildren()) {
            controls.add(child);
            if (child instanceof Composite composite)
                collect(composite, controls);
        }
    }

    private static ToolItem find(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof ToolBar)
                for (ToolItem item : ((ToolBar) child).getItems())
                    if ("Connect".equals(item.getText()))
                        return item;
            if (child instanceof Composite) {
                ToolItem item = find((Composite) child);
                if (item != null)
                    return item;
            }
        }
        return null;
    }

    private static void waitFor(Display display, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }
}
