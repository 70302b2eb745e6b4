/*
 * Drives the GridFS browser view against an in-memory MongoServer whose files database holds three
 * uploaded files in the fs bucket, with a fresh server, client and shell for each test. Most views
 * are built through GridFsViewTab with database and bucket parameters. One test instead goes
 * through the full application window: it expands the connection tree and fires the menu item of
 * the bucket's files collection. Dialogs the view opens are answered by pressingOk, a repeating
 * display timer that presses OK in shells opened during the action and records their titles.
 */
package t3.eldanex.gui.gridfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.bson.BsonDouble;
import org.bson.Document;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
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

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.model.GridFSFile;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.state.TabContext;

/**
 * The GridFS browser, opened from the connection tree's menu of a bucket's files collection and
 * through its tab descriptor, on an in-memory server.
 */
class GridFsViewTest {

    private MongoServer server;
    private MongoClient client;
    private Display display;
    private Shell shell;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        // bind returns the address the server listens on, and the client URL is built from its
        // port.
        InetSocketAddress address = server.bind();
        client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort());
        // Uploads go in the order c, a, b, so a sort by name visibly changes the first row; each
        // file's content is its own name in UTF-8.
        for (String name : new String[] { "c.txt", "a.txt", "b.bin" }) {
            GridFSBuckets.create(client.getDatabase("files"), "fs")
                    .uploadFromStream(name, new ByteArrayInputStream(name.getBytes(StandardCharsets.UTF_8)));
        }
        display = Display.getDefault();
        // This shell is the parent of every view made by open().
        shell = new Shell(display);
    }

    @AfterEach
    void stop() {
        // Teardown runs in reverse of setup: the shell goes first, then the client, then the
        // server it talks to.
        shell.dispose();
        client.close();
        server.shutdown();
    }

    private OpenConnection connection() {
        // Serves every database from the test client, so views reach the in-memory server without
        // a real connection setup.
        return new OpenConnection("test") {
            @Override
            public MongoDatabase getDatabase(String databaseName) {
                return client.getDatabase(databaseName);
            }
        };
    }

    private GridFsView open() {
        OpenConnection connection = connection();
        Map<String, Object> params = new HashMap<>();
        params.put("database", "files");
        params.put("bucket", "fs");
        // The TabContext carries the shell as parent and this connection under the key connection;
        // the tests expect the new view to list the bucket at once.
        return new GridFsViewTab(params).newView(new TabContext("parent", shell, "connection", connection));
    }

    @Test
    void theTreeMenuOfTheFilesCollectionOpensTheBucketInATab() throws Exception {
        // Sets the app.dataDir property to a fresh temporary directory before ConnectionManager is
        // used.
        System.setProperty("app.dataDir", Files.createTempDirectory("gridfs").toString());
        Connection2 config = new Connection2();
        config.setName("Files server");
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        ConnectionManager.getInstance().loadConnection(config.getId(), false);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            window.reloadConnections();
            Tree tree = window.getConnectionTree().getTree();
            // Walks Files server, then files, then fs.files, expanding each level first so that
            // its children exist before child looks them up.
            TreeItem files = child(expand(tree, child(expand(tree, child(tree.getItems(), "Files server")), "files")), "fs.files");
            tree.setSelection(files);
            Menu menu = tree.getMenu();
            // Firing Show lets the menu's listeners build items for the selected node before the
            // search; the ampersand in the label is the SWT mnemonic marker.
            menu.notifyListeners(SWT.Show, new Event());
            MenuItem open = Arrays.stream(menu.getItems()).filter(item -> item.getText().equals("Open &GridFS Bucket"))
                    .findFirst().orElseThrow();
            open.notifyListeners(SWT.Selection, new Event());

            GridFsView view = window.findGridFsView(window.getTabManager());
            assertEquals(3, view.viewer.getTable().getItemCount());
            // The opened tab must list all three files and take the bucket name as its title.
            assertEquals("fs", window.getTabManager().getActiveTabItem().getText());
        } finally {
            window.getShell().dispose();
            // Closes open connections and removes the saved config, so the singleton
            // ConnectionManager carries no state into other tests.
            ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
        }
    }

    private static TreeItem child(TreeItem[] items, String text) {
        // orElseThrow fails the test when no item has that label.
        return Arrays.stream(items).filter(item -> text.equals(item.getText())).findFirst().orElseThrow();
    }

    /** Expands the item as a click on its arrow does, and gives its children. */
    private static TreeItem[] expand(Tree tree, TreeItem item) {
        Event event = new Event();
        event.item = item;
        // Sending Expand lets the tree's listener fill the item's children; setExpanded by itself
        // fires no such event in SWT.
        tree.notifyListeners(SWT.Expand, event);
        item.setExpanded(true);
        return item.getItems();
    }

    @Test
    void listsSortsFiltersAndPagesTheBucket() {
        GridFsView view = open();
        assertEquals(3, view.viewer.getTable().getItemCount());

        Combo sort = findSortCombo(view);
        // A programmatic select sends no Selection event, hence the notify. Index 1 is expected to
        // put a.txt, uploaded second, into row 0; column 1 holds the filename.
        sort.select(1);
        sort.notifyListeners(SWT.Selection, new Event());
        assertEquals("a.txt", view.viewer.getTable().getItem(0).getText(1));

        // The regex keeps names ending in txt: c.txt and a.txt, but not b.bin.
        view.filterText.setText("{\"filename\": {\"$regex\": \"txt$\"}}");
        view.applyFilter();
        assertEquals(2, view.viewer.getTable().getItemCount());

        view.filterText.setText("");
        // With no filter and a limit of 2, page one shows two files. nextPage sets skip to 2,
        // leaving 1 of 3 files, and previousPage steps back by the limit to 0.
        view.limitText.setText("2");
        view.applyFilter();
        view.nextPage();
        assertEquals(1, view.viewer.getTable().getItemCount());
        assertEquals("2", view.skipText.getText());
        view.previousPage();
        assertEquals("0", view.skipText.getText());
    }

    @Test
    void showsIdsInShellFormUntilShownAsText() {
        GridFsView view = open();
        String shellForm = view.viewer.getTable().getItem(0).getText(0);
        assertTrue(shellForm.startsWith("ObjectId(\""));
        view.showAsText();
        // The shell form is ObjectId(" followed by 24 hex digits and a closing quote, so
        // characters 10 to 33 are the bare hex that text mode shows.
        assertEquals(shellForm.substring(10, 34), view.viewer.getTable().getItem(0).getText(0));
    }

    /** A file whose _id is a fractional number shows that number (2.5 showed as 2). */
    @Test
    void showsAFractionalIdAsItIs() {
        // Gives this file an explicit double _id instead of a generated ObjectId; the filter then
        // makes it row 0.
        GridFSBuckets.create(client.getDatabase("files"), "fs")
                .uploadFromStream(new BsonDouble(2.5), "half.txt", new ByteArrayInputStream(new byte[] { 1 }));
        GridFsView view = open();
        view.filterText.setText("{\"filename\": \"half.txt\"}");
        view.applyFilter();

        assertEquals("2.5", view.viewer.getTable().getItem(0).getText(0));
    }

    @Test
    void deletesTheSelectedFileOnceConfirmed() {
        GridFsView view = open();
        view.viewer.getTable().select(0);
        // Re-applying the viewer's own selection after the table select makes the viewer notify
        // its selection listeners, which a programmatic table select does not.
        view.viewer.setSelection(view.viewer.getSelection());
        // The name is read before deleting so that the bucket can be queried for it afterwards.
        String name = view.viewer.getTable().getItem(0).getText(1);
        pressingOk(view::delete);

        assertEquals(2, view.viewer.getTable().getItemCount());
        // The file must be gone from the bucket itself, not only from the table.
        assertEquals(0, GridFSBuckets.create(client.getDatabase("files"), "fs")
                .find(new Document("filename", name)).into(new ArrayList<>()).size());
    }

    @Test
    void aFilterTheServerRejectsIsReportedAndKeepsTheList() {
        GridFsView view = open();
        // $bogus is no query operator, so the server rejects the query; one GridFS dialog is
        // expected and the three rows stay.
        view.filterText.setText("{\"length\": {\"$bogus\": 1}}");
        List<String> prompts = pressingOk(view::applyFilter);

        assertEquals(List.of("GridFS"), prompts);
        assertEquals(3, view.viewer.getTable().getItemCount());
    }

    @Test
    void openingAFileRemovedSinceTheListingIsReported() {
        GridFsView view = open();
        // With confirmView cleared, open is expected to raise only the GridFS error dialog.
        view.confirmView = false;
        view.viewer.getTable().select(0);
        view.viewer.setSelection(view.viewer.getSelection());
        // Deletes the file behind row 0 through a separate bucket handle, so the view's listing is
        // stale.
        GridFSBuckets.create(client.getDatabase("files"), "fs").delete(((GridFSFile) view.viewer.getElementAt(0)).getId());

        assertEquals(List.of("GridFS"), pressingOk(view::open));
    }

    /** Deleting a file that another client removed since the listing is reported (it threw, out of the event loop). */
    @Test
    void deletingAFileRemovedSinceTheListingIsReported() {
        GridFsView view = open();
        view.viewer.getTable().select(0);
        view.viewer.setSelection(view.viewer.getSelection());
        GridFSBuckets.create(client.getDatabase("files"), "fs").delete(((GridFSFile) view.viewer.getElementAt(0)).getId());

        // Two dialogs are expected in order: the delete confirmation, then the error for the
        // missing file.
        assertEquals(List.of("Delete files", "GridFS"), pressingOk(view::delete));
        assertEquals(2, view.viewer.getTable().getItemCount());
    }

    /** Runs the action while a timer presses OK in each dialog it opens; gives their titles. */
    private List<String> pressingOk(Runnable action) {
        // Shells open before the action are skipped, so only dialogs that the action opens are
        // answered.
        List<Shell> before = List.of(display.getShells());
        List<String> prompts = new ArrayList<>();
        Runnable confirm = new Runnable() {
            public void run() {
                for (Shell prompt : display.getShells()) {
                    if (!before.contains(prompt) && !prompt.isDisposed()) {
                        for (Control c : findAll(prompt)) {
                            if (c instanceof Button && "OK".equals(((Button) c).getText())) {
                                prompts.add(prompt.getText());
                                c.notifyListeners(SWT.Selection, new Event());
                            }
                        }
                    }
                }
                // Rearms itself every 200 ms; a modal dialog's event loop keeps running display
                // timers while the action blocks.
                display.timerExec(200, this);
            }
        };
        display.timerExec(200, confirm);
        try {
            action.run();
        } finally {
            // A delay of -1 cancels the pending timer, so it stops even if the action throws.
            display.timerExec(-1, confirm);
        }
        return prompts;
    }

    /**
     * Collects all descendants depth first, so OK buttons nested inside composites are found.
     */
    private static List<Control> findAll(Composite parent) {
        List<Control> found = new ArrayList<>();
        for (Control c : parent.getChildren()) {
            found.add(c);
            if (c instanceof Composite) {
                found.addAll(findAll((Composite) c));
            }
        }
        return found;
    }

    private static Combo findSortCombo(GridFsView view) {
        // Only the panel's direct children are searched, and the first Combo among them is taken
        // as the sort control.
        for (Control c : view.panel.getChildren()) {
            if (c instanceof Combo) {
                return (Combo) c;
            }
        }
        throw new AssertionError("no sort combo");
    }
}
