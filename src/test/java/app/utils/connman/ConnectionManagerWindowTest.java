package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.connman.ConnectionManager.ConnectionStore;
import app.utils.connman.model.ServerDescription;
import t3.utils.state.TabContext;

/**
 * The connection manager: it lists the saved connections in their folders, copies and deletes the
 * selected one, exports connections to a file that its import reads back into a folder, and opens
 * the selected connection, closing with OK.
 */
class ConnectionManagerWindowTest {

    @Test
    void listsCopiesDeletesExportsAndImports() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("connections").toString());
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        LocalConnectionManager manager = new LocalConnectionManager(store);
        ConnectionInfoBase folder = manager.createFolder("Shop", store.getRootFolder().getId());
        Connection2 orders = new Connection2();
        orders.setName("Orders");
        orders.setParentId(folder.getId());
        orders.setStandaloneServer(new ServerDescription("127.0.0.1", 27018));
        store.put(orders);

        ConnectionManagerWindow dialog = new ConnectionManagerWindow(window.getShell(), manager);
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            dialog.connectionTree.loadTree().join();
            waitFor(display, () -> dialog.connectionTree.getTree().getItemCount() > 0);
            dialog.connectionTree.getTreeProvider().expandAllTree();
            dialog.connectionTree.selectNode(orders);
            assertEquals(1, dialog.connectionTree.getSelectedItems().length);
            assertEquals(orders.getId(), dialog.getSelectedNode().getId());

            dialog.duplicateNode(orders);
            List<Connection2> copies = store.stream().filter(c -> "Copy of Orders".equals(c.getName())).toList();
            assertEquals(folder.getId(), copies.get(0).getParentId());

            waitFor(display, () -> {
                dialog.connectionTree.getTreeProvider().expandAllTree();
                dialog.connectionTree.selectNode(copies.get(0));
                return dialog.connectionTree.getSelectedItems().length == 1;
            });
            dialog.removeSelected();
            assertTrue(store.get(copies.get(0).getId()) == null);

            Path file = Files.createTempFile("connections", ".txt");
            TasksAction export = new TasksAction(window.getShell(), manager);
            export.setConnections(List.of(orders));
            export.export(file, true, false, true);
            List<Connection2> read = DataMaskingAction.parse(Files.readString(file));
            assertEquals(1, read.size());
            assertEquals("Orders", read.get(0).getName());

            ConnectionInfoBase target = manager.createFolder("Imported", store.getRootFolder().getId());
            new DataMaskingAction(window.getShell(), manager, (Connection2) target).add(read);
            assertEquals(1, store.getChildren(target, false).size());
        } finally {
            dialog.close();
        }
    }

    @Test
    void connectingToTheSelectedConnectionClosesTheManagerWithIt() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("connections").toString());
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        Connection2 local = new Connection2();
        local.setName("Local");
        local.setParentId(store.getRootFolder().getId());
        local.setStandaloneServer(new ServerDescription("127.0.0.1", address.getPort()));
        store.put(local);

        ConnectionManagerWindow dialog = new ConnectionManagerWindow(window.getShell(), new LocalConnectionManager(store));
        dialog.setBlockOnOpen(false);
        dialog.open();
        Shell managerShell = dialog.getShell();
        // The progress dialog closes itself once connected; this only guards against a hang.
        display.timerExec(20000, () -> {
            for (Shell open : display.getShells())
                if (open != window.getShell() && open != managerShell && !open.isDisposed())
                    open.close();
        });
        try {
            dialog.connectionTree.loadTree().join();
            waitFor(display, () -> dialog.connectionTree.getTree().getItemCount() > 0);
            waitFor(display, () -> {
                dialog.connectionTree.getTreeProvider().expandAllTree();
                dialog.connectionTree.selectNode(local);
                return dialog.connectionTree.getSelectedItems().length == 1;
            });
            dialog.okPressed();
            waitFor(display, managerShell::isDisposed);
            assertEquals(Window.OK, dialog.getReturnCode());
            assertEquals(local.getId(), dialog.getConnection().getId());
        } finally {
            dialog.close();
            server.shutdownNow();
        }
    }

    private static void waitFor(Display display, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }
}
