/*
 * Tests for the connection tree's Drop Collection and Drop Database against an in-memory
 * MongoServer whose backend refuses to drop "ledger". start registers a connection named "Shop
 * server" through ConnectionManager, seeds the collections "orders" and "invoices" in database
 * "shop", and builds the window. stop disposes the window and closes every open connection. Each
 * test expands tree items by firing SWT.Expand, selects items, and picks a context menu entry
 * through select. answer wraps each action and uses a repeating timer to press a named button in
 * every dialog that appears, returning the titles of those dialogs.
 */
package eldanex.gui.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.PaidEditions;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.state.TabContext;

/**
 * The connection tree's Drop Collection and Drop Database: each asks first; Cancel keeps the
 * collection, the drop button drops it on the server.
 */
class DropCollectionJobTest {

    private MongoServer server;
    private OpenConnection connection;
    private Display display;
    private AppWindow window;

    @BeforeEach
    void start() throws Exception {
        // Each test gets a new empty temporary directory as app.dataDir.
        System.setProperty("app.dataDir", Files.createTempDirectory("drop").toString());
        // ConnectionManager is a shared instance, so connections left open by earlier tests are
        // closed before a new one is registered.
        ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
        server = new MongoServer(new RefusingBackend());
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setName("Shop server");
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        // Registering the config in the manager is what lets reloadConnections below show "Shop
        // server" in the tree.
        ConnectionManager.getInstance().getConnections().put(config);
        connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        // Inserting one document creates each collection on the server.
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
        connection.getDatabase("shop").getCollection("invoices").insertOne(new Document("_id", 1));
        display = Display.getDefault();
        window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.reloadConnections();
    }

    @AfterEach
    void stop() {
        window.getShell().dispose();
        ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
        server.shutdown();
    }

    @Test
    void dropCollectionAsksAndDropsOnlyWhenConfirmed() {
        Tree tree = window.getConnectionTree().getTree();
        TreeItem shop = child(expand(tree, child(tree.getItems(), "Shop server")), "shop");
        tree.setSelection(child(expand(tree, shop), "orders"));

        // Cancel answers the one confirmation, titled "Drop Collection", and "orders" stays on the
        // server.
        assertEquals(List.of("Drop Collection"), answer("&Cancel", () -> select(tree, "Drop Collection")));
        assertTrue(collections().contains("orders"));

        // Button texts are compared raw, so the mnemonic '&' is part of the label given to answer.
        assertEquals(List.of("Drop Collection"), answer("&Drop Collection", () -> select(tree, "Drop Collection")));
        assertEquals(List.of("invoices"), collections());
    }

    /** With two collections selected, Drop Collection asks once for both and drops both. */
    @Test
    void dropCollectionDropsAllSelectedCollections() {
        Tree tree = window.getConnectionTree().getTree();
        TreeItem[] shop = expand(tree, child(expand(tree, child(tree.getItems(), "Shop server")), "shop"));
        tree.setSelection(new TreeItem[] { child(shop, "orders"), child(shop, "invoices") });

        // With both seeded collections selected, one confirmation is expected and the database is
        // left with no collections.
        PaidEditions.run(() -> assertEquals(List.of("Drop Collection"), answer("&Drop Collection", () -> select(tree, "Drop Collection"))));
        assertEquals(List.of(), collections());
    }

    /**
     * With three collections selected and the middle one refused by the server, the error shows and
     * the tree lists what the server holds: the first dropped, the refused one and the last kept.
     */
    @Test
    void dropCollectionRefusedAmongSeveralShowsWhatTheServerHolds() {
        connection.getDatabase("shop").getCollection("ledger").insertOne(new Document("_id", 1));
        Tree tree = window.getConnectionTree().getTree();
        TreeItem[] shop = expand(tree, child(expand(tree, child(tree.getItems(), "Shop server")), "shop"));
        tree.setSelection(new TreeItem[] { child(shop, "invoices"), child(shop, "ledger"), child(shop, "orders") });

        // Two timers run at once: the inner one confirms the drop, and the outer one presses OK in
        // the error dialog. Only the outer one's titles are asserted, so the error dialog is the
        // one titled "Drop Collection".
        assertEquals(List.of("Drop Collection"), answer("OK", () -> PaidEditions.run(() -> answer("&Drop Collection", () -> select(tree, "Drop Collection")))));
        // "invoices" was dropped, the server refused "ledger", and "orders" remains; the names are
        // sorted because listing order is not fixed.
        assertEquals(List.of("ledger", "orders"), collections().stream().sorted().toList());
        TreeItem[] shown = child(child(tree.getItems(), "Shop server").getItems(), "shop").getItems();
        // The tree is re-read from the items under "shop" to show that it matches the server
        // rather than the selection that was dropped.
        assertEquals(List.of("ledger", "orders"), Arrays.stream(shown).map(TreeItem::getText).sorted().toList());
    }

    @Test
    void dropDatabaseDropsItWithItsCollections() {
        Tree tree = window.getConnectionTree().getTree();
        tree.setSelection(child(expand(tree, child(tree.getItems(), "Shop server")), "shop"));

        assertEquals(List.of("Drop Database"), answer("&Drop Database", () -> select(tree, "Drop Database")));
        assertFalse(connection.getClient().listDatabaseNames().into(new ArrayList<>()).contains("shop"));
    }

    /** Refuses to drop the collection "ledger", as a server does for a user without the right on it. */
    static class RefusingBackend extends MemoryBackend {
        @Override
        public de.bwaldvogel.mongo.bson.Document handleCommand(io.netty.channel.Channel channel, String databaseName, String command,
                de.bwaldvogel.mongo.bson.Document query) {
            if ("drop".equals(command) && "ledger".equals(query.get("drop"))) {
                throw new de.bwaldvogel.mongo.exception.MongoServerError(13, "Unauthorized", "not authorized on shop to execute command { drop: \"ledger\" }");
            }
            return super.handleCommand(channel, databaseName, command, query);
        }
    }

    private List<String> collections() {
        return connection.getDatabase("shop").listCollectionNames().into(new ArrayList<>());
    }

    /** Runs the action while a timer presses the button of this label in each dialog it opens. */
    private List<String> answer(String button, Runnable action) {
        // Records the title of each shell in which the button was found and pressed.
        List<String> titles = new ArrayList<>();
        Shell main = window.getShell();
        Runnable press = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell shell : display.getShells()) {
                    // Skips the main window and disposed shells. There is no once-only guard, so
                    // every visible dialog holding the button is pressed on each tick.
                    if (shell != main && !shell.isDisposed() && shell.isVisible()) {
                        String title = shell.getText();
                        if (press(shell, button)) {
                            titles.add(title);
                        }
                    }
                }
            }
        };
        display.timerExec(200, press);
        try {
            action.run();
        } finally {
            // In a finally block so that the timer is cancelled even when the action throws.
            display.timerExec(-1, press);
        }
        return titles;
    }

    private static boolean press(Control control, String text) {
        if (control instanceof Button && text.equals(((Button) control).getText())) {
            ((Button) control).notifyListeners(SWT.Selection, new Event());
            return true;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                if (press(child, text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Shows the tree's context menu for the selection and picks the entry. */
    private static void select(Tree tree, String text) {
        Menu menu = tree.getMenu();
        // The Show event lets the menu's listeners run for the current selection before its items
        // are read.
        menu.notifyListeners(SWT.Show, new Event());
        // Menu texts may carry '&' mnemonic markers, so these are stripped before comparing.
        // orElseThrow fails the test when no entry matches.
        MenuItem item = Arrays.stream(menu.getItems()).filter(i -> text.equals(i.getText().replace("&", ""))).findFirst().orElseThrow();
        Event event = new Event();
        event.widget = item;
        item.notifyListeners(SWT.Selection, event);
    }

    private static TreeItem child(TreeItem[] items, String text) {
        // Throws NoSuchElementException when no item has this text, which fails the test at the
        // lookup.
        return Arrays.stream(items).filter(item -> text.equals(item.getText())).findFirst().orElseThrow();
    }

    /** Expands the item as a click on its arrow does, and gives its children. */
    private static TreeItem[] expand(Tree tree, TreeItem item) {
        Event event = new Event();
        event.item = item;
        // The Expand event carries the item so that the tree's expand listeners run as they would
        // on a click before its children are read.
        tree.notifyListeners(SWT.Expand, event);
        item.setExpanded(true);
        return item.getItems();
    }
}
