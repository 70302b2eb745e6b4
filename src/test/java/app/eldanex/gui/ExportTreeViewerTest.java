/*
 * Tests ExportTreeViewer against an in-memory server whose only data is one document in
 * shop.orders. Before connect the viewer shows its connect button and an empty tree. After connect
 * the button is hidden and the tree's first root item holds the databases. Expanding shop and
 * selecting orders makes the viewer hand the selections callback a selection whose first element
 * is a CollectionNode for shop.orders.
 */
package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.nodes.CollectionNode;

/**
 * The export wizard picks its source in the tree of the connection's databases and collections.
 */
class ExportTreeViewerTest {

    private MongoServer server;
    private Connection2 config;
    private Shell shell;
    private final List<IStructuredSelection> selections = new ArrayList<>();

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        // Port 0 lets the system choose a free port, which is read back from the bound address.
        server.bind("127.0.0.1", 0);
        InetSocketAddress address = server.getLocalAddress();
        config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        // Inserting a document creates the shop database and orders collection, so both appear in
        // the tree.
        OpenConnection seed = new OpenConnection(config);
        seed.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "a"));
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void stop() {
        shell.dispose();
        server.shutdown();
    }

    @Test
    void connectsOnDemandAndForwardsTheChosenCollection() {
        // Each selection the viewer forwards is appended to selections, so its size counts
        // forwarded selections.
        ExportTreeViewer viewer = new ExportTreeViewer(shell, false, 6, selections::add, new OpenConnection(config));
        // The viewer's children are expected in order: the connect button first, the tree second.
        Button connectButton = (Button) viewer.getChildren()[0];
        Tree tree = (Tree) viewer.getChildren()[1];
        assertTrue(connectButton.getVisible());
        assertEquals(0, tree.getItemCount());

        viewer.connect();

        assertFalse(connectButton.getVisible());
        TreeItem shop = findItem(tree.getItem(0).getItems(), "shop");
        TreeItem orders = findItem(expand(tree, shop), "orders");
        tree.setSelection(orders);
        // setSelection in code fires no event, so Selection is sent by hand to make the viewer
        // forward it.
        tree.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());

        assertEquals(1, selections.size());
        CollectionNode chosen = (CollectionNode) selections.get(0).getFirstElement();
        assertEquals("shop", chosen.getDatabaseName());
        assertEquals("orders", chosen.getName());
    }

    /**
     * The Expand event is sent before setExpanded, which fires no event itself, so the tree's
     * expand listener can fill in the children before they are read.
     */
    private static TreeItem[] expand(Tree tree, TreeItem item) {
        org.eclipse.swt.widgets.Event event = new org.eclipse.swt.widgets.Event();
        event.item = item;
        tree.notifyListeners(SWT.Expand, event);
        item.setExpanded(true);
        return item.getItems();
    }

    private static TreeItem findItem(TreeItem[] items, String text) {
        for (TreeItem item : items) {
            if (text.equals(item.getText())) {
                return item;
            }
        }
        // Fails the test with the missing item's text instead of returning null.
        throw new AssertionError("no tree item " + text);
    }
}
