/*
 * Drives the connection manager dialog through its real SWT widgets on the default display, with
 * one scenario per test. Each test first sets the app.dataDir property to a new temporary
 * directory and takes the store from the ConnectionManager singleton, then saves the folders and
 * connections it needs there; most of them then open the dialog without blocking, wait for its
 * tree to load, select a node and call the dialog's actions directly. A popup that such an action
 * opens is handled by a runnable queued with display.timerExec, which finds the popup among the
 * display's shells, reads or fills it and closes it, so the blocking call can return. The store is
 * shared between tests, so each one removes what it saved in a finally block and cancels its
 * pending timers once the call they serve returns. The private helpers search a widget tree
 * depth-first for a button, text field, label or cut-off control, and waitFor pumps events until a
 * condition holds or a minute passes.
 */
package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import com.mongodb.Tag;
import com.mongodb.TagSet;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.connman.ConnectionManager.ConnectionStore;
import app.utils.connman.model.ServerDescription;
import t3.utils.connman.store.ConnectionFileStore;
import t3.utils.keystore.KeyStore;
import t3.utils.keystore.dialog.EncryptedSecret;
import t3.utils.ssh.SshTunnelConfig;
import t3.utils.state.TabContext;

/**
 * The connection manager: it lists the saved connections in their folders, shows the selected one
 * as a connection string, copies and deletes it, exports connections to a file that its import
 * reads back into a folder, closes without asking, and opens the selected connection, closing with
 * OK. Hovering a connection shows the tooltip of the plugin handler that supports it. A duplicated
 * connection's SSH password moves to a new master password with the source's. Copies and imports
 * take a name that is free in their folder. To URI with folders names the folders the connection lies in.
 * A connection imported from an export keeps its listed databases, auth database and read preference tags.
 * A folder's row shows no server or security; a connection through an SSH tunnel shows SSH in its security.
 */
class ConnectionManagerWindowTest {

    /**
     * Walks the manager's main actions in one session against a Shop folder holding Orders:
     * select, To URI, Duplicate, delete the copy, export to a file, parse and import into a second
     * folder, then Close with a filter typed. Later steps depend on earlier ones, because the copy
     * is found by name and the export starts from the same store.
     */
    @Test
    void listsCopiesDeletesExportsAndImports() throws Exception {
        // This is set before the window and the store are reached, so anything built afterwards
        // sees the new temporary directory.
        System.setProperty("app.dataDir", Files.createTempDirectory("connections").toString());
        Display display = Display.getDefault();
        // The window is created but never opened here; its shell only serves as the parent of the
        // manager dialog and the export and import actions.
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        // The store belongs to the singleton, so connections saved here are still present in later
        // tests unless the finally block removes them.
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        LocalConnectionManager manager = new LocalConnectionManager(store);
        // The folder is created under the root's id, and its own id becomes Orders' parent, which
        // gives the two-level tree that the export's group parameter names.
        ConnectionInfoBase folder = manager.createFolder("Shop", store.getRootFolder().getId());
        Connection2 orders = new Connection2();
        orders.setName("Orders");
        orders.setParentId(folder.getId());
        orders.setStandaloneServer(new ServerDescription("127.0.0.1", 27018));
        // The connection is saved before the dialog opens, so the first loadTree already includes
        // it.
        store.put(orders);

        ConnectionManagerWindow dialog = new ConnectionManagerWindow(window.getShell(), manager);
        // Without this, open would run the dialog's own event loop and return only after the
        // dialog closes, so the test would never get past it.
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            // join waits for the load itself, but rows can reach the widget only after it returns,
            // so the item count is awaited while events are dispatched.
            dialog.connectionTree.loadTree().join();
            waitFor(display, () -> dialog.connectionTree.getTree().getItemCount() > 0);
            // Orders lies inside Shop, and selectNode is called only after the tree is expanded so
            // that the nested row exists.
            dialog.connectionTree.getTreeProvider().expandAllTree();
            dialog.connectionTree.selectNode(orders);
            assertEquals(1, dialog.connectionTree.getSelectedItems().length);
            assertEquals(orders.getId(), dialog.getSelectedNode().getId());

            // To URI shows the selected connection's connection string.
            String[] uri = new String[1];
            // This polls every 200 ms until a shell titled Export URI exists, copies its first
            // multi-line text into uri[0], and closes the shell. The timer is armed before
            // exportUri because that call shows the popup and waits; SWT timers still fire while
            // the popup's loop is running.
            Runnable readUri = new Runnable() {
                public void run() {
                    for (Shell open : display.getShells()) {
                        if ("Export URI".equals(open.getText()) && !open.isDisposed()) {
                            uri[0] = findText(open);
                            open.close();
                            return;
                        }
                    }
                    display.timerExec(200, this);
                }
            };
            display.timerExec(200, readUri);
            // uri[0] is read right after this call, so the test relies on the call returning only
            // once readUri has closed the popup.
            dialog.exportUri();
            // A negative delay cancels the pending timer in SWT, so a readUri that never matched
            // stops rescheduling itself.
            display.timerExec(-1, readUri);
            assertTrue(uri[0].startsWith("mongodb://127.0.0.1:27018/"), uri[0]);

            // The copy is expected in the same folder under the name Copy of Orders. copies.get(0)
            // throws if no connection of that name was saved.
            dialog.duplicateNode(orders);
            List<Connection2> copies = store.stream().filter(c -> "Copy of Orders".equals(c.getName())).toList();
            assertEquals(folder.getId(), copies.get(0).getParentId());

            // The tree is rebuilt after the duplicate, so expanding and selecting are retried on
            // every poll until exactly one row, the copy's, is selected.
            waitFor(display, () -> {
                dialog.connectionTree.getTreeProvider().expandAllTree();
                dialog.connectionTree.selectNode(copies.get(0));
                return dialog.connectionTree.getSelectedItems().length == 1;
            });
            // This deletes whatever is selected, which is the copy; the store must then return
            // null for its id, while Orders stays for the export below.
            dialog.removeSelected();
            assertTrue(store.get(copies.get(0).getId()) == null);

            Path file = Files.createTempFile("connections", ".txt");
            ConnectionExportAction export = new ConnectionExportAction(window.getShell(), manager);
            export.setConnections(List.of(orders));
            // The three flags match those in
            // anImportedConnectionKeepsItsDatabasesAuthDatabaseAndTags except for the last, which
            // is true here.
            export.export(file, true, false, true);
            // the folders named are those below the root, as Export URI names them
            assertTrue(Files.readString(file).contains(".group=Shop&"), Files.readString(file));
            // parse only turns the file's text back into connections and saves nothing; that
            // happens through add on the import action below.
            List<Connection2> read = ConnectionImportAction.parse(Files.readString(file));
            assertEquals(1, read.size());
            assertEquals("Orders", read.get(0).getName());

            ConnectionInfoBase target = manager.createFolder("Imported", store.getRootFolder().getId());
            // The new folder is passed as the import target, so the single parsed connection must
            // become its only child.
            new ConnectionImportAction(window.getShell(), manager, (Connection2) target).add(read);
            assertEquals(1, store.getChildren(target, false).size());
            // Imported lies at the top level, outside Shop, so it is removed here; the finally
            // block removes only Shop.
            manager.removeConnections(List.of(target));

            // Typing a filter changes nothing to discard: Close closes without asking.
            Text filter = (Text) ((Composite) dialog.connectionTree.getChildren()[0]).getChildren()[0];
            filter.setText("Ord");
            // Collects the title of every popup that appears after Close, so that a confirmation
            // dialog fails the assertion instead of hanging the test.
            List<String> prompts = new java.util.ArrayList<>();
            Shell managerShell = dialog.getShell();
            // This runs once, 500 ms after it is armed, and records and closes every open shell
            // other than the application window and the manager.
            Runnable closePrompts = () -> {
                for (Shell open : display.getShells())
                    if (open != window.getShell() && open != managerShell && !open.isDisposed()) {
                        prompts.add(open.getText());
                        open.close();
                    }
            };
            display.timerExec(500, closePrompts);
            // This stands for the Close button; the manager's shell must end up disposed, with no
            // prompt recorded.
            dialog.cancelPressed();
            display.timerExec(-1, closePrompts);
            assertEquals(List.of(), prompts);
            assertTrue(managerShell.isDisposed());
        } finally {
            // This also runs when an assertion fails midway, so the dialog is closed in every
            // case, even though Close should already have disposed it.
            dialog.close();
            // The settings folder may be the user's: what the test saved goes again.
            manager.removeConnections(List.of(folder));
        }
    }

    /**
     * Connects to a real server: an in-memory MongoDB listens on a local port, and OK on the
     * selected connection must close the manager with OK and with that connection as its result.
     */
    @Test
    void connectingToTheSelectedConnectionClosesTheManagerWithIt() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("connections").toString());
        // With the memory backend no data reaches disk, and bind with no arguments picks a free
        // local port that the connection then uses.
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
        Runnable guard = () -> {
            // Records nothing and closes every shell besides the application window and the
            // manager, so a progress or error dialog that stays open cannot block the test
            // forever.
            for (Shell open : display.getShells())
                if (open != window.getShell() && open != managerShell && !open.isDisposed())
                    open.close();
        };
        // 20 seconds leaves room for the connect to finish before the guard closes anything.
        display.timerExec(20000, guard);
        try {
            dialog.connectionTree.loadTree().join();
            waitFor(display, () -> dialog.connectionTree.getTree().getItemCount() > 0);
            waitFor(display, () -> {
                dialog.connectionTree.getTreeProvider().expandAllTree();
                dialog.connectionTree.selectNode(local);
                return dialog.connectionTree.getSelectedItems().length == 1;
            });
            // This starts the connect; the manager closes on its own only after it succeeds, so
            // the test waits for its shell to be disposed before checking the result.
            dialog.okPressed();
            waitFor(display, managerShell::isDisposed);
            assertEquals(Window.OK, dialog.getReturnCode());
            assertEquals(local.getId(), dialog.getConnection().getId());
        } finally {
            // a guard left armed would close the windows of a later test
            display.timerExec(-1, guard);
            dialog.close();
            // The server is stopped before the stored connection is removed, so no later test can
            // reach it.
            server.shutdownNow();
            store.removeAll(List.of(local.getId()));
        }
    }

    /**
     * Opens a connection to a port whose server has already stopped. The manager must stay open,
     * and a Connecting dialog must show the failure with its default button enabled.
     */
    @Test
    void aConnectionThatCantBeOpenedShowsItsFailure() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("connections").toString());
        // Binding and then stopping at once yields a local port with nothing listening, so the
        // connect is bound to fail.
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        server.shutdownNow();
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.open();
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        Connection2 stopped = new Connection2();
        stopped.setName("Stopped");
        stopped.setParentId(store.getRootFolder().getId());
        stopped.setStandaloneServer(new ServerDescription("127.0.0.1", address.getPort()));
        // A short server selection timeout makes the driver give up soon, so the failure shows
        // well within waitFor's minute.
        stopped.setServerSelectionTimeout(1000);
        store.put(stopped);

        ConnectionManagerWindow dialog = new ConnectionManagerWindow(window.getShell(), new LocalConnectionManager(store));
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            dialog.connectionTree.loadTree().join();
            waitFor(display, () -> dialog.connectionTree.getTree().getItemCount() > 0);
            waitFor(display, () -> {
                dialog.connectionTree.getTreeProvider().expandAllTree();
                dialog.connectionTree.selectNode(stopped);
                return dialog.connectionTree.getSelectedItems().length == 1;
            });
            dialog.okPressed();
            // the progress dialog stays open with the failure, its OK enabled
            Shell[] progress = new Shell[1];
            // Each poll scans every shell for one titled Connecting whose default button is
            // enabled and which holds a label reading FAILED: Connecting to Stopped. All three
            // must hold at the same time, because the same dialog first shows progress with its
            // button disabled.
            waitFor(display, () -> {
                for (Shell open : display.getShells())
                    if ("Connecting".equals(open.getText()) && !open.isDisposed() && open.getDefaultButton().isEnabled()
                            && findLabel(open, "FAILED: Connecting to Stopped"))
                        progress[0] = open;
                return progress[0] != null;
            });
            // waitFor returns without an error after 60 seconds, so this assertion is what fails
            // when no such dialog appeared.
            assertTrue(progress[0] != null);
            // The progress dialog is closed here; dialog.close in the finally block closes only
            // the manager.
            progress[0].close();
        } finally {
            dialog.close();
            store.removeAll(List.of(stopped.getId()));
        }
    }

    /**
     * Checks the layout at the default size: the tool bar shows all of its items, and To URI's
     * popup shows its text box and check boxes with a height and inside its client area.
     */
    @Test
    void toUriShowsTheUriAndItsOptionsInsideTheWindow() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("connections").toString());
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        Connection2 orders = new Connection2();
        orders.setName("Orders");
        orders.setParentId(store.getRootFolder().getId());
        orders.setStandaloneServer(new ServerDescription("127.0.0.1", 27018));
        store.put(orders);
        ConnectionManagerWindow dialog = new ConnectionManagerWindow(window.getShell(), new LocalConnectionManager(store));
        dialog.setBlockOnOpen(false);
        dialog.open();
        List<String> cut = new java.util.ArrayList<>();
        // Once an Export URI shell is visible, this records seen, appends the name of every
        // cut-off control that findCut reports, and closes the shell. The list then equals exactly
        // [seen] only if the popup appeared and nothing in it was cut.
        Runnable look = new Runnable() {
            public void run() {
                for (Shell open : display.getShells()) {
                    if ("Export URI".equals(open.getText()) && open.isVisible()) {
                        cut.add("seen");
                        findCut(open, open, cut);
                        open.close();
                        return;
                    }
                }
                display.timerExec(200, this);
            }
        };
        try {
            // at the manager's default size its tool bar shows whole, To URI last
            ToolBar bar = (ToolBar) ((Composite) dialog.connectionTree.getParent().getChildren()[0]).getChildren()[0];
            Rectangle toUri = bar.getItem(bar.getItemCount() - 1).getBounds();
            // An item whose bounds are x 400 and width 60 ends at 460, so the bar must be at least
            // 460 pixels wide. The last item is tested because any clipping shows on it first.
            assertTrue(toUri.x + toUri.width <= bar.getSize().x, toUri + " in " + bar.getSize());
            dialog.connectionTree.loadTree().join();
            waitFor(display, () -> dialog.connectionTree.getTree().getItemCount() > 0);
            waitFor(display, () -> {
                dialog.connectionTree.getTreeProvider().expandAllTree();
                dialog.connectionTree.selectNode(orders);
                return dialog.connectionTree.getSelectedItems().length == 1;
            });
            display.timerExec(200, look);
            // This blocks until look closes the popup; the assertion on cut comes after the
            // finally block, so it checks only what look saw.
            dialog.exportUri();
        } finally {
            // The timer is cancelled even when exportUri or an assertion above threw, so look
            // cannot fire in a later test.
            display.timerExec(-1, look);
            dialog.close();
            store.removeAll(List.of(orders.getId()));
        }
        // the URI box and the Include boxes have a height and lie inside the window
        assertEquals(List.of("seen"), cut);
    }

    /**
     * To URI with "Include folders" ticked names the folders the connection lies in, outermost
     * first, as From URI reads them (the URI was the same as without).
     */
    @Test
    void toUriWithFoldersNamesTheConnectionsFolders() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("connections").toString());
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        LocalConnectionManager manager = new LocalConnectionManager(store);
        // The folders nest as root, Shop, Eu, Orders, so the group parameter must list Shop before
        // Eu.
        ConnectionInfoBase shop = manager.createFolder("Shop", store.getRootFolder().getId());
        Connection2 orders = new Connection2();
        orders.setName("Orders");
        // Eu is kept in no variable; it goes away with Shop when Shop is removed in the finally
        // block.
        orders.setParentId(manager.createFolder("Eu", shop.getId()).getId());
        orders.setStandaloneServer(new ServerDescription("127.0.0.1", 27018));
        store.put(orders);
        ConnectionManagerWindow dialog = new ConnectionManagerWindow(window.getShell(), manager);
        dialog.setBlockOnOpen(false);
        dialog.open();
        String[] uri = new String[1];
        // This ticks Include folders and then reads the text box. setSelection alone sends no
        // Selection event in SWT, so the event is fired by hand for the dialog to rebuild the URI.
        Runnable readUri = new Runnable() {
            public void run() {
                for (Shell open : display.getShells()) {
                    if ("Export URI".equals(open.getText()) && !open.isDisposed()) {
                        Button folders = findButton(open, "Include &folders");
                        folders.setSelection(true);
                        folders.notifyListeners(SWT.Selection, new Event());
                        uri[0] = findText(open);
                        open.close();
                        return;
                    }
                }
                display.timerExec(200, this);
            }
        };
        try {
            dialog.connectionTree.loadTree().join();
            waitFor(display, () -> dialog.connectionTree.getTree().getItemCount() > 0);
            waitFor(display, () -> {
                dialog.connectionTree.getTreeProvider().expandAllTree();
                dialog.connectionTree.selectNode(orders);
                return dialog.connectionTree.getSelectedItems().length == 1;
            });
            display.timerExec(200, readUri);
            dialog.exportUri();
        } finally {
            display.timerExec(-1, readUri);
            dialog.close();
            // Removing Shop is the only cleanup here, so Eu and Orders beneath it are expected to
            // go along with it.
            manager.removeConnections(List.of(shop));
        }
        // The two folder names join with a comma, outermost first, into a single group parameter.
        assertTrue(uri[0].contains("3t.group=Shop,Eu"), uri[0]);
    }

    /**
     * Hovering a connection's row shows the tooltip of the plugin handler that supports it.
     */
    @Test
    void hoveringAConnectionShowsItsPluginHandlersTooltip() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("connections").toString());
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        Connection2 orders = new Connection2();
        orders.setName("Orders");
        orders.setParentId(store.getRootFolder().getId());
        orders.setStandaloneServer(new ServerDescription("127.0.0.1", 27018));
        store.put(orders);
        ConnectionManagerWindow dialog = new ConnectionManagerWindow(window.getShell(), new LocalConnectionManager(store));
        // The handler supports Orders alone, matched by id, so the tooltip can only come from this
        // handler and for this row.
        dialog.setPluginHandlers(List.of(new ItemActionHandler() {
            public boolean isSupported(Connection2 c) {
                return orders.getId().equals(c.getId());
            }

            public String describe(Connection2 c) {
                return "Opened by the reports plugin";
            }
        }));
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            dialog.connectionTree.loadTree().join();
            waitFor(display, () -> dialog.connectionTree.getTree().getItemCount() > 0);
            waitFor(display, () -> {
                dialog.connectionTree.getTreeProvider().expandAllTree();
                dialog.connectionTree.selectNode(orders);
                return dialog.connectionTree.getSelectedItems().length == 1;
            });
            // getBounds(0) is the cell of the first column, which holds the name.
            Rectangle name = dialog.connectionTree.getSelectedItems()[0].getBounds(0);
            Event hover = new Event();
            // The hover point lies 5 pixels inside the cell's left edge, at half its height: a
            // cell at y 40 with height 20 gives y 50.
            hover.x = name.x + 5;
            hover.y = name.y + name.height / 2;
            // The event is sent straight to the tree's listeners, so no real mouse is needed. The
            // assertion then expects some visible shell to hold a label with the handler's
            // describe text.
            dialog.connectionTree.getTree().notifyListeners(SWT.MouseHover, hover);
            assertTrue(Arrays.stream(display.getShells()).anyMatch(open -> open.isVisible() && findLabel(open, "Opened by the reports plugin")));
        } finally {
            dialog.close();
            store.removeAll(List.of(orders.getId()));
        }
    }

    /**
     * A copy made by Duplicate has an SSH tunnel of its own: a new master password encrypts each
     * connection's tunnel password once (a tunnel shared with the source was done twice, and the
     * key store could not be switched).
     */
    @Test
    void aDuplicatedConnectionsSshPasswordMovesToANewMasterPassword() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("connections").toString());
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        // Stored passwords that the active key store cannot decrypt are cleared first, so
        // convertPasswords below does not meet ones saved by other tests.
        ConnectionFileStore secrets = new ConnectionFileStore(false);
        // as the start's guard does with passwords (of other tests) that the key store can't read
        if (!secrets.canDecrypt(KeyStore.getActive()))
            secrets.clearPasswords();
        Connection2 orders = new Connection2();
        orders.setName("Orders");
        orders.setParentId(store.getRootFolder().getId());
        orders.setSshTunnelConfig(new SshTunnelConfig());
        orders.getSshTunnel().setEnabled(true);
        // The tunnel password is set as characters on an enabled tunnel, and store.put saves it
        // encrypted under the active key store.
        orders.getSshTunnel().setPasswordChars("s3cret".toCharArray());
        store.put(orders);
        // The copy is then looked up by its name; orElseThrow fails the test if no Copy of Orders
        // was saved.
        new LocalConnectionManager(store).duplicate(orders, null);
        Connection2 copy = store.stream().filter(c -> "Copy of Orders".equals(c.getName())).findFirst().orElseThrow();
        KeyStore from = KeyStore.getActive();
        KeyStore master = KeyStore.fromPassword("master".toCharArray());
        try {
            // This moves every stored password from the active key store to one derived from the
            // password master.
            secrets.convertPasswords(from, master);
            for (Connection2 saved : List.of(orders, copy)) {
                // Each connection is read again from the store, and its cipher text and IV are
                // decrypted with the master store; both must give s3cret, so each password was
                // moved exactly once.
                EncryptedSecret password = store.get(saved.getId()).getSshTunnel().getPassword();
                assertEquals("s3cret", new String(master.decrypt(password.getCipherText(), password.getIv())));
            }
            // This converts back to the key store that was active before, so that the stored
            // passwords are again encrypted as they were at the start.
            secrets.convertPasswords(master, from);
        } finally {
            store.removeAll(List.of(orders.getId(), copy.getId()));
        }
    }

    /**
     * Duplicate twice and an import of a name the folder has give names that Save of an Edit
     * accepts (two "Copy of Orders" refused each other). The folder's row leaves the server and
     * security columns empty (it showed "localhost:27017" and "None" as if it were a connection).
     */
    @Test
    void copiesAndImportsTakeANameFreeInTheirFolder() throws Exception {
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
            List<String> rows = new java.util.ArrayList<>();
            // The folder's row is read first and then the connection's, each selected fresh, with
            // the tree expanded again on every poll.
            for (ConnectionInfoBase node : List.of(folder, orders)) {
                waitFor(display, () -> {
                    dialog.connectionTree.getTreeProvider().expandAllTree();
                    dialog.connectionTree.selectNode(node);
                    return dialog.connectionTree.getSelectedItems().length == 1;
                });
                TreeItem row = dialog.connectionTree.getSelectedItems()[0];
                // The three columns are joined with a bar, so a folder with empty server and
                // security columns reads as Shop||.
                rows.add(row.getText(0) + "|" + row.getText(1) + "|" + row.getText(2));
            }
            assertEquals(List.of("Shop||", "Orders|127.0.0.1:27018|None"), rows);
            dialog.duplicateNode(orders);
            dialog.duplicateNode(orders);
            // The import adds a copy of Orders with the same name into the same folder, and it
            // must be renamed to Orders (1). The folder is cast to Connection2 to serve as the
            // import target.
            new ConnectionImportAction(window.getShell(), manager, (Connection2) folder).add(List.of(new Connection2(orders)));
            List<Connection2> saved = store.getChildren(folder, false);
            // The order here is the order of creation: the second duplicate finds Copy of Orders
            // taken and gets the suffix (1).
            assertEquals(List.of("Orders", "Copy of Orders", "Copy of Orders (1)", "Orders (1)"), saved.stream().map(Connection2::getName).toList());
            for (Connection2 c : saved)
                assertFalse(ConnectionManager.getInstance().hasNameConflict(folder.getId(), c.getId(), c.getName(), null), c.getName());
        } finally {
            dialog.close();
            manager.removeConnections(List.of(folder));
        }
    }

    /**
     * A connection saved with the SSH tab's tunnel settings shows SSH in its security column, as one
     * with SSH from a connection string does (only the latter's own SSH fields were read).
     */
    @Test
    void aConnectionThroughAnSshTunnelShowsSshInItsSecurityColumn() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("connections").toString());
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        LocalConnectionManager manager = new LocalConnectionManager(store);
        Connection2 tunnelled = new Connection2();
        tunnelled.setName("Tunnelled");
        tunnelled.setParentId(store.getRootFolder().getId());
        tunnelled.setStandaloneServer(new ServerDescription("127.0.0.1", 27019));
        SshTunnelConfig tunnel = new SshTunnelConfig();
        tunnel.setEnabled(true);
        tunnel.setServer(new ServerDescription("bastion.example", 22));
        tunnelled.setSshTunnelConfig(tunnel);
        store.put(tunnelled);
        ConnectionManagerWindow dialog = new ConnectionManagerWindow(window.getShell(), manager);
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            dialog.connectionTree.loadTree().join();
            waitFor(display, () -> dialog.connectionTree.getTree().getItemCount() > 0);
            waitFor(display, () -> {
                dialog.connectionTree.getTreeProvider().expandAllTree();
                dialog.connectionTree.selectNode(tunnelled);
                return dialog.connectionTree.getSelectedItems().length == 1;
            });
            // The security column holds the authentication part, None here, and then SSH after a
            // slash.
            assertEquals("None / SSH", dialog.connectionTree.getSelectedItems()[0].getText(2));
        } finally {
            dialog.close();
            manager.removeConnections(List.of(tunnelled));
        }
    }

    /**
     * A connection exported to a file and imported back keeps its listed databases (they came back
     * as its default database), authenticates against the same database (the path's database took
     * its place) and is saved with its read preference tags (the connections file could not be
     * written with tags).
     */
    @Test
    void anImportedConnectionKeepsItsDatabasesAuthDatabaseAndTags() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("connections").toString());
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        LocalConnectionManager manager = new LocalConnectionManager(store);
        ConnectionInfoBase folder = manager.createFolder("Shop", store.getRootFolder().getId());
        Connection2 orders = new Connection2();
        orders.setName("Orders");
        orders.setParentId(folder.getId());
        // A replica set with one host, a secondary read preference tagged dc=east, a SHA-256 user
        // and two database names makes every field that the import must keep differ from its
        // default.
        orders.setClusterKind(ClusterKind.REPLICA_SET);
        orders.setHosts(List.of(new ServerDescription("127.0.0.1", 27018)));
        orders.setReplicaSetName("rs0");
        orders.setReadPreferenceMode(ReadPreferenceMode.SECONDARY);
        orders.setReadPreferenceTags(List.of(new TagSet(new Tag("dc", "east"))));
        orders.setAuthMechanism(AuthMechanism.SHA256);
        orders.setUsername("ann");
        orders.setAuthDatabases(new String[] {"shop", "logs"});
        store.put(orders);
        try {
            Path file = Files.createTempFile("connections", ".txt");
            // No shell is needed, because export and import run here without the dialog.
            ConnectionExportAction export = new ConnectionExportAction(null, manager);
            export.setConnections(List.of(orders));
            export.export(file, true, false, false);
            List<Connection2> read = ConnectionImportAction.parse(Files.readString(file));
            new ConnectionImportAction(null, manager, (Connection2) folder).add(read);
            // Reloading makes the checks below read the store's state again instead of the objects
            // that add put into it.
            store.reload();
            // The imported connection is looked up by the id of the parsed connection, so add
            // keeps that id when it saves.
            Connection2 imported = store.get(read.get(0).getId());
            // The two names given through setAuthDatabases must come back from getDatabases in the
            // same order, while getAuthDatabase gives admin.
            assertEquals(List.of("shop", "logs"), Arrays.asList(imported.getDatabases()));
            assertEquals("admin", imported.getAuthDatabase());
            assertEquals(orders.getReadPreferenceTags(), imported.getReadPreferenceTags());
        } finally {
            manager.removeConnections(List.of(folder));
        }
    }

    /**
     * The context menu of a connection shows its entries in groups (building it threw "Widget is
     * disposed": the group separator disposed the items made before it).
     */
    @Test
    void theContextMenuOfAConnectionShowsItsEntries() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("connections").toString());
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        Connection2 orders = new Connection2();
        orders.setName("Orders");
        orders.setParentId(store.getRootFolder().getId());
        store.put(orders);
        ConnectionManagerWindow dialog = new ConnectionManagerWindow(window.getShell(), new LocalConnectionManager(store));
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            dialog.connectionTree.loadTree().join();
            waitFor(display, () -> dialog.connectionTree.getTree().getItemCount() > 0);
            waitFor(display, () -> {
                dialog.connectionTree.getTreeProvider().expandAllTree();
                dialog.connectionTree.selectNode(orders);
                return dialog.connectionTree.getSelectedItems().length == 1;
            });
            org.eclipse.swt.widgets.Menu menu = dialog.connectionTree.getTree().getMenu();
            // The Show event triggers the listener that fills the menu, so the items exist only
            // after this call.
            menu.notifyListeners(SWT.Show, new Event());
            // Separators have empty text and show up as empty strings between the three groups.
            // Mnemonic ampersands are removed, and the text is trimmed before the comparison.
            assertEquals(List.of("Connect", "", "Edit...", "Delete...", "Duplicate...", "", "To URI...", "Export..."),
                    Arrays.stream(menu.getItems()).map(item -> item.getText().replace("&", "").trim()).toList());
        } finally {
            dialog.close();
            store.removeAll(List.of(orders.getId()));
        }
    }

    /**
     * New folder on "My resources" makes a top-level folder, so a name that a top-level folder has
     * is refused (the folder got a parent of its own, and a second "Shop" was made).
     */
    @Test
    void aNewFolderOnMyResourcesIsRefusedANameTakenAtTheTop() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("connections").toString());
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ConnectionStore store = ConnectionManager.getInstance().getConnections();
        LocalConnectionManager manager = new LocalConnectionManager(store);
        manager.createFolder("Shop", store.getRootFolder().getId());
        ConnectionManagerWindow dialog = new ConnectionManagerWindow(window.getShell(), manager);
        dialog.setBlockOnOpen(false);
        dialog.open();
        // This reschedules itself first, so it keeps running until it is cancelled. On each run,
        // every visible shell owned by the manager is handled: one without a text field, such as a
        // refusal message, is closed, and one whose field is empty gets Shop typed in and its OK
        // pressed.
        Runnable answer = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell open : display.getShells())
                    if (open.getParent() == dialog.getShell() && open.isVisible()) {
                        Text name = findField(open);
                        if (name == null) {
                            open.close();
                        } else if (name.getText().isEmpty()) {
                            name.setText("Shop");
                            findButton(open, "OK").notifyListeners(SWT.Selection, new Event());
                        }
                    }
            }
        };
        display.timerExec(200, answer);
        List<Connection2> shops;
        try {
            dialog.connectionTree.loadTree().join();
            waitFor(display, () -> dialog.connectionTree.getTree().getItemCount() > 0);
            // Row 0 is the first top-level row, the one the New folder action is run on here.
            dialog.connectionTree.getTree().setSelection(dialog.connectionTree.getTree().getItem(0));
            dialog.addConnectionFolder();
        } finally {
            display.timerExec(-1, answer);
            dialog.close();
            // The list is built in the finally block so that every Shop gets removed, even a
            // second one; the assertion after it then expects exactly one.
            shops = store.stream().filter(c -> "Shop".equals(c.getName())).toList();
            manager.removeConnections(shops);
        }
        assertEquals(1, shops.size());
    }

    /**
     * Walks the tree below parent and maps each child's bounds into the shell's coordinates. A
     * text box or button with zero height, or whose bottom lies below the client area, counts as
     * cut: with a client height of 300, a button at y 290 with height 24 ends at 314 and is added
     * under its text, while a text box is added as URI box.
     */
    private static void findCut(Shell shell, Composite parent, List<String> cut) {
        for (Control child : parent.getChildren()) {
            Rectangle bounds = shell.getDisplay().map(parent, shell, child.getBounds());
            if ((child instanceof Text || child instanceof Button) && (bounds.height == 0
                    || bounds.y + bounds.height > shell.getClientArea().height))
                cut.add(child instanceof Button ? ((Button) child).getText() : "URI box");
            if (child instanceof Composite)
                findCut(shell, (Composite) child, cut);
        }
    }

    /**
     * Returns the first button, depth-first, whose text equals the given text exactly, including
     * any mnemonic ampersand, or null when there is none.
     */
    private static Button findButton(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            Button button = child instanceof Button && text.equals(((Button) child).getText()) ? (Button) child
                    : child instanceof Composite ? findButton((Composite) child, text) : null;
            if (button != null)
                return button;
        }
        return null;
    }

    /**
     * Returns the first text field of any style found depth-first, or null; the answer runnable
     * uses null to tell a message box from a name dialog.
     */
    private static Text findField(Composite parent) {
        for (Control child : parent.getChildren()) {
            Text text = child instanceof Text ? (Text) child : child instanceof Composite ? findField((Composite) child) : null;
            if (text != null)
                return text;
        }
        return null;
    }

    /**
     * True when any Label or CLabel below the parent, at any depth, has exactly the given text.
     */
    private static boolean findLabel(Composite parent, String text) {
        for (Control child : parent.getChildren())
            if (child instanceof org.eclipse.swt.widgets.Label && text.equals(((org.eclipse.swt.widgets.Label) child).getText())
                    || child instanceof CLabel && text.equals(((CLabel) child).getText())
                    || child instanceof Composite && findLabel((Composite) child, text))
                return true;
        return false;
    }

    /**
     * Renaming a folder through Edit must change the folder's name in place: the number of folders
     * in the store must stay the same, and the folder's id must carry the new name.
     */
    @Test
    void editingAFolderRenamesItWithoutACopy() throws Exception {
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
        // Folders are counted across the whole store, so connections from other tests do not
        // matter as long as the count stays the same.
        long folders = store.stream().filter(Connection2::isFolder).count();
        ConnectionManagerWindow dialog = new ConnectionManagerWindow(window.getShell(), manager);
        dialog.setBlockOnOpen(false);
        dialog.open();
        // The shells are captured after the manager opens, so the rename runnable treats only a
        // shell opened by Edit as new.
        List<Shell> before = List.of(display.getShells());
        // This types Shop EU into the first text field of the first new shell and presses its
        // default button, polling every 200 ms until such a shell exists.
        Runnable rename = new Runnable() {
            public void run() {
                for (Shell open : display.getShells())
                    if (!before.contains(open) && !open.isDisposed()) {
                        findTextControl(open).setText("Shop EU");
                        open.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                display.timerExec(200, this);
            }
        };
        try {
            dialog.connectionTree.loadTree().join();
            waitFor(display, () -> dialog.connectionTree.getTree().getItemCount() > 0);
            dialog.connectionTree.getTreeProvider().expandAllTree();
            dialog.connectionTree.selectNode(orders);
            // Orders' parent row is Shop's row, and it is selected so that Edit acts on the
            // folder.
            TreeItem item = dialog.connectionTree.getSelectedItems()[0].getParentItem();
            dialog.connectionTree.getTree().setSelection(item);
            display.timerExec(200, rename);
            dialog.editSelected();
            display.timerExec(-1, rename);

            assertEquals(folders, store.stream().filter(Connection2::isFolder).count());
            assertEquals("Shop EU", store.get(folder.getId()).getName());
        } finally {
            dialog.close();
            manager.removeConnections(List.of(folder));
        }
    }

    /**
     * Returns the first text field found depth-first, or null; a subtree that holds one is
     * searched a second time to return it.
     */
    private static Text findTextControl(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Text)
                return (Text) child;
            if (child instanceof Composite && findTextControl((Composite) child) != null)
                return findTextControl((Composite) child);
        }
        return null;
    }

    /**
     * Returns the text of the first multi-line text field, depth-first, or null; single-line
     * fields are skipped, so the URI box is the one read.
     */
    private static String findText(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Text && (child.getStyle() & SWT.MULTI) != 0)
                return ((Text) child).getText();
            if (child instanceof Composite) {
                String text = findText((Composite) child);
                if (text != null)
                    return text;
            }
        }
        return null;
    }

    /**
     * Dispatches events until the condition holds or 60 seconds have passed, and returns either
     * way, so the callers' assertions report a timeout. When the queue is empty, a 20 ms no-op
     * timer is queued before sleep, so the thread wakes up and checks the condition again even if
     * no other event arrives.
     */
    private static void waitFor(Display display, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }
}
