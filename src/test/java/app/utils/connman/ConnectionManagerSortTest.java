/*
 * Drives a real connection manager dialog over a temporary folder of three connections and
 * simulates header clicks on its tree. After each click it expands the tree and reads the folder's
 * child rows in display order. The shared connection store holds the test data, and the finally
 * block removes the folder from it again.
 */
package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.connman.ConnectionManager.ConnectionStore;
import app.utils.connman.model.ServerDescription;
import t3.utils.state.TabContext;

/**
 * Sorting in the connection manager: a click on the Name header turns the order of the
 * connections in a folder round, a click on the DB Server header orders them by server.
 */
class ConnectionManagerSortTest {

    @Test
    void headerClicksSortTheConnectionsOfAFolder() throws Exception {
        // Set first, before any window or store is used.
        System.setProperty("app.dataDir", Files.createTempDirectory("sort").toString());
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        LocalConnectionManager manager = new LocalConnectionManager(store);
        // The nanoTime suffix keeps the folder name unique in the shared store, which matters
        // because find() returns the first row with that text.
        ConnectionInfoBase folder = manager.createFolder("Sorted " + System.nanoTime(), store.getRootFolder().getId());
        // Hosts are chosen so server order differs from name order: eta < theta < zeta gives Beta,
        // Gamma, Alpha.
        Connection2 alpha = connection("Alpha", folder, "zeta.example");
        Connection2 beta = connection("Beta", folder, "eta.example");
        Connection2 gamma = connection("Gamma", folder, "theta.example");
        ConnectionManagerWindow dialog = new ConnectionManagerWindow(window.getShell(), manager);
        // Lets open() return at once, so the test can drive the dialog itself.
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            // Waits for the load to finish, then pumps events until the tree shows at least one
            // row.
            dialog.connectionTree.loadTree().join();
            waitFor(display, () -> dialog.connectionTree.getTree().getItemCount() > 0);
            dialog.connectionTree.getTreeProvider().expandAllTree();
            // the headers are there to click (they were hidden)
            assertTrue(dialog.connectionTree.getTree().getHeaderVisible());
            TreeColumn[] columns = dialog.connectionTree.getTree().getColumns();
            // orElseThrow fails the test if a header is missing.
            TreeColumn name = Arrays.stream(columns).filter(c -> c.getText().equals("Name")).findFirst().orElseThrow();
            TreeColumn server = Arrays.stream(columns).filter(c -> c.getText().equals("DB Server")).findFirst().orElseThrow();

            // Expanded again before every read so the folder's children exist as tree items.
            dialog.connectionTree.getTreeProvider().expandAllTree();
            assertEquals(List.of("Alpha", "Beta", "Gamma"), names(dialog, folder));
            // Simulates a click: the first click on Name turns the ascending order into
            // descending.
            name.notifyListeners(SWT.Selection, new Event());
            dialog.connectionTree.getTreeProvider().expandAllTree();
            assertEquals(List.of("Gamma", "Beta", "Alpha"), names(dialog, folder));
            assertEquals(SWT.DOWN, dialog.connectionTree.getTree().getSortDirection());
            // Orders by host: eta, theta, zeta.
            server.notifyListeners(SWT.Selection, new Event());
            dialog.connectionTree.getTreeProvider().expandAllTree();
            assertEquals(List.of("Beta", "Gamma", "Alpha"), names(dialog, folder));
            // The sort is saved in the preferences: back to the name, upwards.
            name.notifyListeners(SWT.Selection, new Event());
        } finally {
            dialog.close();
            // Removes the folder from the shared store.
            manager.removeConnections(List.of(folder));
            window.getShell().dispose();
        }
    }

    /**
     * Puts a standalone connection on port 27017 into the shared store under the folder; the
     * dialog's manager wraps that same store.
     */
    private static Connection2 connection(String name, ConnectionInfoBase folder, String host) {
        Connection2 connection = new Connection2();
        connection.setName(name);
        connection.setParentId(folder.getId());
        connection.setStandaloneServer(new ServerDescription(host, 27017));
        ConnectionManager.getInstance().getConnections().put(connection);
        return connection;
    }

    /** The names of the folder's connections, top to bottom. */
    private static List<String> names(ConnectionManagerWindow dialog, ConnectionInfoBase folder) {
        TreeItem item = find(dialog.connectionTree.getTree().getItems(), folder.getName());
        // Column 0 holds the connection name.
        return Arrays.stream(item.getItems()).map(child -> child.getText(0)).toList();
    }

    /**
     * Depth-first, pre-order search of the rows and their children by first-column text; null when
     * nothing matches.
     */
    private static TreeItem find(TreeItem[] items, String text) {
        for (TreeItem item : items) {
            if (item.getText(0).equals(text))
                return item;
            TreeItem found = find(item.getItems(), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static void waitFor(Display display, BooleanSupplier condition) {
        // A 60-second deadline; the loop just stops on timeout, so the assertions after it report
        // the failure.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                // With no pending event, a 20 ms timer wakes sleep() so the condition is checked
                // again.
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }
}
