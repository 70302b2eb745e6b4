/*
 * Drives the Reschema tab through real SWT widgets against an in-memory Mongo server that each
 * test starts for itself. The tests check that units open editors, that scans fill the source
 * tree, that wizards add targets and that runs write documents. Each test builds an AppWindow,
 * then either calls the tab and editor directly or walks the connection tree and menus with
 * synthetic events. Dialogs opened inside blocking calls are answered by Runnables that re-arm
 * themselves with Display.timerExec every 200 ms and are cancelled with timerExec(-1, same
 * runnable). Tests that start a server remove their connection from the process-wide
 * ConnectionManager and shut the server down in finally.
 */
package t3.eldanex.gui.reschema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoDatabase;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.utils.Edition;
import app.utils.LicensedEdition;
import app.utils.PaidEditions;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoLauncher;
import t3.eldanex.gui.changetype.RelatedCollectionDialog;
import t3.eldanex.gui.migration.reschema.RelatedCollectionPage;
import t3.eldanex.gui.migration.reschema.SourceCollectionPage;
import t3.eldanex.gui.reschema.model.ExpressionNode;
import t3.eldanex.gui.reschema.model.FieldGroup;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.editor.code.CodeEditor;
import t3.utils.gui.dialogs2.PageContext;
import t3.utils.state.TabContext;
import t3.utils.transfer.docs.sink.ProgressListener;

/**
 * The Reschema tab: a unit added for a source collection opens in its own editor, whose source
 * panel describes the unit's source; Reschema from a collection of the connection tree scans it,
 * and a target added by the wizard is written by the run.
 */
class ReschemaTabTest {

    /**
     * Depth-first, parent before children, so an editor nested inside another is found too;
     * callers pass a fresh list and read get(0) as the first editor in that order.
     */
    private static List<ReschemaEditor> editors(Control control, List<ReschemaEditor> found) {
        if (control instanceof ReschemaEditor) {
            found.add((ReschemaEditor) control);
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                editors(child, found);
            }
        }
        return found;
    }

    /** The first item with the text among the control's tool items and tree items, or null. */
    private static Item item(Control control, String text) {
        // Only a ToolBar or a Tree seeds the list with its top-level items; any other control
        // contributes none here and is searched only through its children below.
        List<Item> items = new ArrayList<>(control instanceof ToolBar ? List.of(((ToolBar) control).getItems())
                : control instanceof Tree ? List.of(((Tree) control).getItems()) : List.of());
        // Breadth-first over tree items: each TreeItem's children are appended to the list being
        // walked, so an indexed loop is used, because an iterator over a list that grows would
        // throw ConcurrentModificationException.
        for (int i = 0; i < items.size(); i++) {
            if (text.equals(items.get(i).getText())) {
                return items.get(i);
            }
            if (items.get(i) instanceof TreeItem) {
                items.addAll(List.of(((TreeItem) items.get(i)).getItems()));
            }
        }
        // A match among this control's own items wins over any match inside its child controls;
        // children are then tried in order and the first hit is returned.
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            Item found = item(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Closes any dialog the action opens, so that none is ever left open. */
    private static Runnable closeDialogs(Display display) {
        // The snapshot is taken when closeDialogs is called, not when the runnable runs, so every
        // shell created afterwards counts as a dialog to close, including notifications.
        List<Shell> before = List.of(display.getShells());
        // An anonymous class rather than a lambda, so that run can pass itself as "this" to
        // timerExec; the caller must cancel it with timerExec(-1, sameRunnable) or it keeps
        // firing.
        return new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (!before.contains(shell) && !shell.isDisposed()) {
                        shell.close();
                    }
                }
                // Re-arms itself every 200 ms; a timer fires inside the nested event loop of a
                // modal dialog, which is how a blocking open is ended.
                display.timerExec(200, this);
            }
        };
    }

    @Test
    void anAddedUnitOpensInItsEditor() {
        Display display = Display.getDefault();
        // The window is never opened here; the tab is built straight into a new tab item of the
        // active folder.
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        ContainerTabItem item = window.getTabManager().addTab(folder, true);
        ReschemaTab tab = ReschemaTab.create(folder, item);
        item.setControl(tab);

        Runnable closeDialogs = closeDialogs(display);
        // Armed before addUnit because a dialog opened during addUnit would block the test thread
        // in its own event loop until closed.
        display.timerExec(200, closeDialogs);
        // A random UUID names no registered connection, so the unit's source cannot be reached;
        // only the editor's creation is checked.
        tab.addUnit(new ScanSettings(), new CollectionSource(UUID.randomUUID(), "shop", "orders"));
        display.timerExec(-1, closeDialogs);

        assertEquals(1, editors(tab, new ArrayList<>()).size());
    }

    /**
     * Reschema in a collection's menu opens a unit of that collection, whose fields show the types
     * they were seen with; "Add target collection" offers the collections of the connection
     * selected in the tree, and the run writes the source's documents into the added target.
     */
    @Test
    void reschemaOfATreeCollectionWritesAnAddedTarget() throws Exception {
        // Points app.dataDir at a new temp directory so this run does not share a data directory
        // with earlier runs.
        System.setProperty("app.dataDir", Files.createTempDirectory("reschema").toString());
        // ConnectionManager is a singleton for the whole JVM, so connections left open by earlier
        // tests are closed first.
        ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
        // Port 0 lets the server pick a free port, read back from getLocalAddress when the
        // connection is configured.
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setName("Shop server");
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        MongoDatabase shop = ConnectionManager.getInstance().loadConnection(config.getId(), false).getDatabase("shop");
        // arrays of documents of different lengths are written whole
        List<Document> orders = List.of(new Document("_id", 1).append("qty", 5).append("items", List.of(new Document("sku", "p"), new Document("sku", "q"))),
                new Document("_id", 2).append("qty", "many").append("items", List.of(new Document("sku", "r"))));
        // qty is an Int32 in one document and a String in the other, so the scan sees each type in
        // half the documents: "Int32(0.5)" and "String(0.5)".
        shop.getCollection("orders").insertMany(orders);
        // archive is created empty so that it exists in the database and can be picked as a target
        // in the wizard.
        shop.createCollection("archive");
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.open();
        // Enterprise edition is set for the run and reset to null in finally so later tests do not
        // inherit it.
        PaidEditions.set(Edition.ENTERPRISE);
        // a wizard picks archive and all fields; a question is answered with its default button
        Runnable[] driver = new Runnable[1];
        // The one-element array lets the lambda reach itself to reschedule, which a lambda cannot
        // do through "this".
        driver[0] = () -> {
            // Rescheduling comes first so that an exception later in the body does not stop the
            // driver from running on the next tick.
            display.timerExec(200, driver[0]);
            for (Shell shell : display.getShells()) {
                // A wizard is recognised by a PageContext as the shell's data; invisible shells
                // are skipped so pages are not driven before they show.
                if (shell.getData() instanceof PageContext && shell.isVisible()) {
                    PageContext wizard = (PageContext) shell.getData();
                    if (wizard.getCurrentPage() instanceof SourceCollectionPage) {
                        // The picker tree is found as the parent of its "Shop server" item rather
                        // than by position among the page's controls.
                        Tree picker = (Tree) ((TreeItem) item(shell, "Shop server")).getParent();
                        expand(picker, (TreeItem) item(picker, "shop"));
                        picker.setSelection((TreeItem) item(picker, "archive"));
                        // Tree.setSelection sends no Selection event, so the listener is notified
                        // by hand for the page to react to the pick.
                        picker.notifyListeners(SWT.Selection, new Event());
                        click(wizard.getButton(IDialogConstants.NEXT_ID));
                    } else if (wizard.getButton(IDialogConstants.FINISH_ID).isEnabled()) {
                        click(wizard.getButton(IDialogConstants.FINISH_ID));
                    }
                } else if (shell != window.getShell() && shell.isVisible() && shell.getDefaultButton() != null) {
                    click(shell.getDefaultButton());
                }
            }
        };
        display.timerExec(200, driver[0]);
        try {
            // Reloads the tree so the connection just put into the ConnectionManager appears under
            // its name.
            window.reloadConnections();
            Tree tree = window.getConnectionTree().getTree();
            expand(tree, (TreeItem) item(tree, "Shop server"));
            expand(tree, (TreeItem) item(tree, "shop"));
            tree.setSelection((TreeItem) item(tree, "orders"));
            Menu menu = tree.getMenu();
            // Firing SWT.Show lets the menu's listeners build and enable their items for the
            // current selection before they are read.
            menu.notifyListeners(SWT.Show, new Event());
            // MenuItem.getText keeps the "&" mnemonic marker, so the label is matched with it.
            click(Arrays.stream(menu.getItems()).filter(i -> i.getText().equals("Re&schema")).findFirst().orElseThrow());
            ReschemaEditor editor = editors(window.getShell(), new ArrayList<>()).get(0);
            // Three top-level fields are expected from the orders: _id, qty and items.
            waitFor(display, () -> editor.sourceViewer.getTree().getItemCount() == 3);
            // Column 1 of a field's row holds the types seen for it with their share of documents.
            String types = ((TreeItem) item(editor.sourceViewer.getTree(), "qty")).getText(1);
            assertTrue(types.contains("Int32(0.5)") && types.contains("String(0.5)"), types);
            // the log lists no line twice (the source was logged before and after the scan)
            editor.flushLog();
            // The first CodeEditor inside the editor holds the log text, which is split into
            // lines.
            List<String> log = List.of(controls(editor, CodeEditor.class, new ArrayList<>()).get(0).getTextWidget().getText().split("\n"));
            // LinkedHashSet drops repeated lines, so equal sizes mean every log line appears once.
            assertEquals(new LinkedHashSet<>(log).size(), log.size(), log.toString());

            // the target's header shows its entry whole
            ToolItem add = (ToolItem) item(editor, "Add target collection");
            // The toolbar's parent composite must be at least as wide as the item, so the "Add
            // target collection" entry is not cut off.
            assertTrue(add.getParent().getParent().getSize().x >= add.getBounds().width, add.getParent().getParent().getSize().toString());
            // Opens the wizard, which the driver answers by picking archive and pressing Finish.
            click(add);
            // targets is keyed by CollectionRef; archive must be the only target added.
            assertEquals(List.of("archive"), editor.targets.keySet().stream().map(CollectionRef::getCollection).toList());
            Control tab = editor;
            // Run lives on the enclosing ReschemaTab, so the editor's parents are climbed until it
            // is reached.
            while (!(tab instanceof ReschemaTab)) {
                tab = tab.getParent();
            }
            click(item(tab, "Run"));
            // the run has ended and told its outcome
            waitFor(display, () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Reschema")));
            // Sorted by _id so the order matches orders; equality also covers the items arrays of
            // two and one element.
            assertEquals(orders, shop.getCollection("archive").find().sort(new Document("_id", 1)).into(new ArrayList<>()));
        } finally {
            // The driver is cancelled first so it does not click in shells while the window is
            // disposed.
            display.timerExec(-1, driver[0]);
            PaidEditions.set((Edition) null);
            window.getShell().dispose();
            ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
            // Removes the connection this test registered so later tests see only their own.
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /**
     * "Change/merge source" merges cities into customers by city: the field page goes on once the
     * three fields are chosen, the preview loads, and the run writes each customer with its city. A
     * target added as related to another gives each of the two a foreign key to the other.
     */
    @Test
    void aMergedCollectionIsWrittenWithEachDocument() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("reschema").toString());
        ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setName("Shop server");
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        MongoDatabase shop = ConnectionManager.getInstance().loadConnection(config.getId(), false).getDatabase("shop");
        // The customer's city "Oslo" equals the _id of the cities document, which is the join this
        // test merges on.
        shop.getCollection("customers").insertOne(new Document("_id", 1).append("city", "Oslo"));
        // zips is an array of two strings; the merge page must show it as one merged element,
        // recorded in zipsShown.
        Document oslo = new Document("_id", "Oslo").append("country", "NO").append("zips", List.of("1", "2"));
        shop.getCollection("cities").insertOne(oslo);
        shop.createCollection("archive");
        // links is a second empty target, picked later once target[0] is switched to it.
        shop.createCollection("links");
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.open();
        PaidEditions.set(Edition.ENTERPRISE);
        // After 60 seconds any wizard still open is closed so a page that cannot go on does not
        // hang the test.
        long deadline = System.currentTimeMillis() + 60_000;
        // A mutable holder read by the driver on every tick, so the collection picked by the
        // source page can be changed between wizards.
        String[] target = { "archive" };
        int[] zipsShown = new int[1];
        Runnable[] driver = new Runnable[1];
        driver[0] = () -> {
            display.timerExec(200, driver[0]);
            for (Shell shell : display.getShells()) {
                // Non-wizard or hidden shells are handled here: visible ones other than the main
                // window are answered with their default button.
                if (!(shell.getData() instanceof PageContext) || !shell.isVisible()) {
                    if (shell != window.getShell() && shell.isVisible() && shell.getDefaultButton() != null) {
                        click(shell.getDefaultButton());
                    }
                    continue;
                }
                PageContext wizard = (PageContext) shell.getData();
                if (System.currentTimeMillis() > deadline) {
                    // a wizard that cannot go on is given up
                    shell.close();
                    continue;
                }
                Control page = wizard.getCurrentPage().getControl();
                List<Tree> trees = controls(page, Tree.class, new ArrayList<>());
                boolean fields = wizard.getCurrentPage() instanceof t3.eldanex.gui.merge.FieldSelectionPage;
                // The third Combo on the field page is taken as the collection chooser; the index
                // depends on the pre-order search in controls.
                Combo collections = fields ? controls(page, Combo.class, new ArrayList<>()).get(2) : null;
                // An empty right tree means nothing is chosen yet: city is picked on the left, the
                // third Text gets the new field name "cityInfo", and cities is chosen to merge
                // from.
                if (fields && trees.get(1).getItemCount() == 0) {
                    trees.get(0).setSelection((TreeItem) item(trees.get(0), "city"));
                    trees.get(0).notifyListeners(SWT.Selection, new Event());
                    controls(page, Text.class, new ArrayList<>()).get(2).setText("cityInfo");
                    collections.select(List.of(collections.getItems()).indexOf("cities"));
                    collections.notifyListeners(SWT.Selection, new Event());
                } else if (fields && collections.isEnabled()) {
                    // the scan of cities has ended; its array shows one merged element
                    TreeItem zips = (TreeItem) item(trees.get(1), "zips");
                    expand(trees.get(1), zips);
                    // Recorded here because the assertion runs on the test thread after the wizard
                    // has closed.
                    zipsShown[0] = zips.getItemCount();
                    // _id of cities is selected as the field matched against the customer's city.
                    trees.get(1).setSelection((TreeItem) item(trees.get(1), "_id"));
                    trees.get(1).notifyListeners(SWT.Selection, new Event());
                } else if (wizard.getCurrentPage() instanceof SourceCollectionPage) {
                    Tree picker = (Tree) ((TreeItem) item(shell, "Shop server")).getParent();
                    expand(picker, (TreeItem) item(picker, "shop"));
                    picker.setSelection((TreeItem) item(picker, target[0]));
                    picker.notifyListeners(SWT.Selection, new Event());
                } else if (wizard.getCurrentPage() instanceof RelatedCollectionPage) {
                    Table related = controls(page, Table.class, new ArrayList<>()).get(0);
                    related.setSelection(1);
                    related.notifyListeners(SWT.Selection, new Event());
                }
                // Finish is tried before Next; the isDisposed check matters because pressing
                // Finish can close the shell before Next is looked at.
                for (int id : new int[] { IDialogConstants.FINISH_ID, IDialogConstants.NEXT_ID }) {
                    if (!shell.isDisposed() && wizard.getButton(id).isEnabled()) {
                        click(wizard.getButton(id));
                    }
                }
            }
        };
        display.timerExec(200, driver[0]);
        try {
            window.reloadConnections();
            Tree tree = window.getConnectionTree().getTree();
            expand(tree, (TreeItem) item(tree, "Shop server"));
            expand(tree, (TreeItem) item(tree, "shop"));
            tree.setSelection((TreeItem) item(tree, "customers"));
            Menu menu = tree.getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            click(Arrays.stream(menu.getItems()).filter(i -> i.getText().equals("Re&schema")).findFirst().orElseThrow());
            ReschemaEditor editor = editors(window.getShell(), new ArrayList<>()).get(0);
            // Two top-level fields before the merge: _id and city.
            waitFor(display, () -> editor.sourceViewer.getTree().getItemCount() == 2);
            // The "Change/merge source" label acts as a link on MouseDown, opening the merge
            // wizard the driver walks.
            controls(editor, Label.class, new ArrayList<>()).stream().filter(l -> l.getText().equals("Change/merge source"))
                    .findFirst().orElseThrow().notifyListeners(SWT.MouseDown, new Event());
            // A third field, cityInfo, shows once the merge has been applied to the source.
            waitFor(display, () -> editor.sourceViewer.getTree().getItemCount() == 3);
            click(item(editor, "Add target collection"));
            Control tab = editor;
            while (!(tab instanceof ReschemaTab)) {
                tab = tab.getParent();
            }
            click(item(tab, "Run"));
            waitFor(display, () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Reschema")));
            // The customer is written with cityInfo holding a list with the whole Oslo document,
            // zips included.
            assertEquals(List.of(new Document("_id", 1).append("city", "Oslo").append("cityInfo", List.of(oslo))),
                    shop.getCollection("archive").find().into(new ArrayList<>()));
            assertEquals(1, zipsShown[0]);

            // a second target linked to archive: each gets a foreign key to the other
            target[0] = "links";
            click(item(editor, "Add target collection"));
            // The last field of each target group is read in the map's iteration order; each of
            // the two groups ends in a foreign key named after the other.
            assertEquals(List.of("links_foreignKey", "archive_foreignKey"), editor.targets.values().stream()
                    .map(group -> group.getFields().get(group.getFields().size() - 1).getName()).toList());
        } finally {
            display.timerExec(-1, driver[0]);
            PaidEditions.set((Edition) null);
            window.getShell().dispose();
            ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /** OK in the Change type dialog of an array field, its type left at No change, keeps it an array. */
    @Test
    void noChangeKeepsAnArrayAnArray() throws Exception {
        Display display = Display.getDefault();
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        // No name is set because the connection tree is not used; the connection is reached by id.
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        // tags is an array of two strings, the field whose type is left at No change.
        connection.getDatabase("shop").getCollection("people").insertOne(new Document("_id", 1).append("tags", List.of("a", "b")));
        // Granted for the test and revoked in finally.
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.open();
        // Re-arms every 200 ms and presses the default button of every shell titled "Change type".
        Runnable pressOk = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                Arrays.stream(display.getShells()).filter(shell -> shell.getText().equals("Change type"))
                        .forEach(shell -> click(shell.getDefaultButton()));
            }
        };
        try {
            ContainerTabFolder folder = window.getTabManager().getActiveFolder();
            ContainerTabItem item = window.getTabManager().addTab(folder, true);
            ReschemaTab tab = ReschemaTab.create(folder, item);
            item.setControl(tab);
            CollectionSource source = new CollectionSource(config.getId(), "shop", "people");
            tab.addUnit(new ScanSettings(), source);
            ReschemaEditor editor = editors(tab, new ArrayList<>()).get(0);
            // Two top-level fields once the scan ends: _id and tags.
            waitFor(display, () -> editor.sourceViewer.getTree().getItemCount() == 2);
            FieldGroup target = new FieldGroup(new CollectionRef(config.getId(), "shop", "people2"));
            // Builds the target's tags node from the scanned field types and the source node at
            // path "tags".
            ExpressionNode tags = target.addFromDocument(editor.unitModel.getFieldTypes(), editor.sourceDocument.findByPath("tags"));
            editor.targets.put(target.getCollectionRef(), target);
            // Refresh makes the target viewer show the group put into targets by hand.
            editor.refreshTargets();
            // changeFieldType acts on the viewer's selection, so the tags node is selected first.
            editor.targetViewer.setSelection(new StructuredSelection(tags));
            // Armed before the call because the Change type dialog blocks changeFieldType until it
            // is closed.
            display.timerExec(200, pressOk);
            editor.changeFieldType();
            display.timerExec(-1, pressOk);

            // The unit is run outside the editor through runUnit, with the open connection mapped
            // by its id, a temp log file and a listener that ignores the counts.
            UnitConfig unit = new UnitConfig(source, new ScanSettings());
            unit.setTargetMap(Map.of(target.getCollectionRef(), target));
            File log = File.createTempFile("reschema-test", ".log");
            log.deleteOnExit();
            ConnectionSelectionDialog.runUnit(unit, Map.of(config.getId(), connection), log, new ProgressListener() {
                public void onInserts(int count) {
                }

                public void onFailures(int count) {
                }
            });
            // The written tags must still be the list ["a", "b"].
            assertEquals(List.of("a", "b"), connection.getDatabase("shop").getCollection("people2").find().first().get("tags"));
        } finally {
            display.timerExec(-1, pressOk);
            window.getShell().dispose();
            LicensedEdition.revoke();
            connection.close();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /**
     * "Add custom field" in the source panel is offered for a selected sub-document, which gets the
     * field, and not for a selected array or plain field (it ended the program).
     */
    @Test
    void aCustomFieldIsAddedToASelectedSubDocumentOnly() throws Exception {
        ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setName("Shop server");
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        ConnectionManager.getInstance().loadConnection(config.getId(), false).getDatabase("shop").getCollection("people")
                .insertOne(new Document("_id", 1).append("tags", List.of("a")).append("address", new Document("city", "Oslo")));
        LicensedEdition.grant();
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.open();
        try {
            window.reloadConnections();
            Tree tree = window.getConnectionTree().getTree();
            expand(tree, (TreeItem) item(tree, "Shop server"));
            expand(tree, (TreeItem) item(tree, "shop"));
            tree.setSelection((TreeItem) item(tree, "people"));
            tree.getMenu().notifyListeners(SWT.Show, new Event());
            click(Arrays.stream(tree.getMenu().getItems()).filter(i -> i.getText().equals("Re&schema")).findFirst().orElseThrow());
            ReschemaEditor editor = editors(window.getShell(), new ArrayList<>()).get(0);
            waitFor(display, () -> editor.sourceViewer.getTree().getItemCount() == 3);
            ToolItem add = (ToolItem) item(editor, "Add custom field");
            Menu menu = editor.sourceViewer.getTree().getMenu();
            List<Boolean> offered = new ArrayList<>();
            // For each field the selection is set, the menu's Show is fired so enablement is
            // updated, and both the toolbar entry and the first menu item must be enabled to count
            // as offered.
            for (String path : List.of("_id", "tags", "address")) {
                editor.sourceViewer.setSelection(new StructuredSelection(editor.sourceDocument.findByPath(path)));
                menu.notifyListeners(SWT.Show, new Event());
                offered.add(add.isEnabled() && menu.getItem(0).isEnabled());
                // Only enabled entries are clicked, so the custom field goes to address alone.
                if (add.isEnabled()) {
                    click(add);
                }
            }
            assertEquals(List.of(false, false, true), offered);
            // address held city; the custom field makes two children.
            assertEquals(2, editor.sourceDocument.findByPath("address").getChildCount());
        } finally {
            window.getShell().dispose();
            LicensedEdition.revoke();
            ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /** "Change scan method" in the scan's notification keeps the method picked as the unit's, as the toolbar's entry does. */
    @Test
    void theScanNotificationsMethodIsKeptByTheUnit() throws Exception {
        Display display = Display.getDefault();
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        connection.getDatabase("shop").getCollection("people").insertOne(new Document("_id", 1).append("name", "a"));
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.open();
        // Shells open before the test, so only shells created during it count as its notification
        // and wizard.
        List<Shell> before = List.of(display.getShells());
        Runnable pickFullScan = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell shell : display.getShells()) {
                    if (shell.getData() instanceof PageContext && shell.isVisible()) {
                        // The "Full scan" button is found by text, selected and notified, since
                        // setSelection sends no event, then Finish is pressed.
                        Button full = controls(shell, Button.class, new ArrayList<>()).stream()
                                .filter(b -> b.getText().equals("Full scan")).findFirst().orElseThrow();
                        full.setSelection(true);
                        full.notifyListeners(SWT.Selection, new Event());
                        click(((PageContext) shell.getData()).getButton(IDialogConstants.FINISH_ID));
                    }
                }
            }
        };
        try {
            ContainerTabFolder folder = window.getTabManager().getActiveFolder();
            ContainerTabItem item = window.getTabManager().addTab(folder, true);
            ReschemaTab tab = ReschemaTab.create(folder, item);
            item.setControl(tab);
            tab.addUnit(new ScanSettings(), new CollectionSource(config.getId(), "shop", "people"));
            ReschemaEditor editor = editors(tab, new ArrayList<>()).get(0);
            Label[] link = new Label[1];
            // Waits for a new shell carrying a "Change scan method" label, the scan's
            // notification; the label is stored through the array because the lambda cannot assign
            // a local.
            waitFor(display, () -> (link[0] = Arrays.stream(display.getShells()).filter(s -> !before.contains(s) && !s.isDisposed())
                    .flatMap(s -> controls(s, Label.class, new ArrayList<>()).stream())
                    .filter(l -> l.getText().equals("Change scan method")).findFirst().orElse(null)) != null);
            display.timerExec(200, pickFullScan);
            // The label reacts to MouseUp; the wizard it opens is answered by pickFullScan while
            // this call blocks.
            link[0].notifyListeners(SWT.MouseUp, new Event());
            display.timerExec(-1, pickFullScan);

            // The unit's scan settings must now hold the full mode picked in the wizard.
            assertEquals(ChangeMode.FULL, editor.unitModel.getScanSettings().getScanMode());
        } finally {
            display.timerExec(-1, pickFullScan);
            // Closes any shell the test left open, such as the scan notification.
            for (Shell shell : display.getShells()) {
                if (!before.contains(shell) && !shell.isDisposed()) {
                    shell.close();
                }
            }
            window.getShell().dispose();
            LicensedEdition.revoke();
            connection.close();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /** Relating a target: the collection dialog opens on "None", with OK disabled until one is picked. */
    @Test
    void relatingWaitsForACollection() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        // A single candidate collection is offered to the dialog.
        RelatedCollectionDialog dialog = new RelatedCollectionDialog(shell, Set.of(new CollectionRef(UUID.randomUUID(), "shop", "links")));
        boolean[] okEnabled = new boolean[1];
        // open blocks until the dialog closes, so the OK state is read from a timer while it is
        // showing, and the timer then closes it.
        display.timerExec(200, () -> {
            okEnabled[0] = dialog.getButton(IDialogConstants.OK_ID).isEnabled();
            dialog.close();
        });
        try {
            dialog.open();
            // OK must be disabled while no collection is picked.
            assertEquals(false, okEnabled[0]);
            // Closing without a pick leaves the selection null.
            assertEquals(null, dialog.getSelected());
        } finally {
            shell.dispose();
        }
    }

    /** The controls of the type under control, in the order they were made. */
    private static <T> List<T> controls(Control control, Class<T> type, List<T> found) {
        // Parent before children, so index-based lookups such as get(2) depend on this order.
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            controls(child, type, found);
        }
        return found;
    }

    /**
     * The target tree of a unit: selecting its fields opens no tab of the target collection, the
     * context menu offers Flatten for an object field, as the toolbar does, and a right click on a
     * field's Type Change cell opens no dialog.
     */
    @Test
    void targetFieldsOpenNoTabAndAnObjectCanBeFlattened() throws Exception {
        Display display = Display.getDefault();
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.open();
        Runnable closeDialogs = closeDialogs(display);
        display.timerExec(200, closeDialogs);
        try {
            ContainerTabFolder folder = window.getTabManager().getActiveFolder();
            ContainerTabItem item = window.getTabManager().addTab(folder, true);
            ReschemaTab tab = ReschemaTab.create(folder, item);
            item.setControl(tab);
            // A random UUID names no registered connection; the source is never scanned here.
            tab.addUnit(new ScanSettings(), new CollectionSource(UUID.randomUUID(), "shop", "orders"));
            ReschemaEditor editor = editors(tab, new ArrayList<>()).get(0);
            // The target points at orders2 of the registered connection, built by hand with a
            // string field and an object field.
            FieldGroup target = new FieldGroup(new CollectionRef(config.getId(), "shop", "orders2"));
            ExpressionNode name = new ExpressionNode("name", FieldType.STRING, "name");
            ExpressionNode address = new ExpressionNode("address", FieldType.OBJECT, "address");
            target.add(name);
            target.add(address);
            editor.targets.put(target.getCollectionRef(), target);
            editor.refreshTargets();
            // Tab count before selecting, compared after to show no tab was opened.
            int tabs = window.getTabManager().getAllTabs().length;

            // Selects the group itself and then each of its fields in turn.
            for (Object field : List.of(target, name, address)) {
                editor.targetViewer.setSelection(new StructuredSelection(field));
            }
            assertEquals(tabs, window.getTabManager().getAllTabs().length);

            editor.targetViewer.getTree().getMenu().notifyListeners(SWT.Show, new Event());
            // Matched by prefix so the entry is found whatever follows "Flatten" in its text.
            MenuItem flatten = List.of(editor.targetViewer.getTree().getMenu().getItems()).stream()
                    .filter(menuItem -> menuItem.getText().startsWith("Flatten")).findFirst().orElseThrow();
            assertTrue(flatten.isEnabled());

            // a right click on a Type Change cell is left to the menu; a left click opens the dialog
            Tree tree = editor.targetViewer.getTree();
            // Dialogs are no longer closed automatically so PromptCloser can report the one the
            // left click opens.
            display.timerExec(-1, closeDialogs);
            window.getTabManager().selectTab(item);
            // The tab is selected and the tree must have a real height, so the cell bounds used
            // below lie inside a laid-out tree.
            waitFor(display, () -> tree.getBounds().height > 0);
            editor.sourceDocument = new RootNode();
            // Column 1 is the Type Change cell of the name row.
            Rectangle cell = ((TreeItem) item(tree, "name")).getBounds(1);
            List<List<String>> prompts = new ArrayList<>();
            // Button 3 is a right click and button 1 a left click, tried in that order.
            for (int button : new int[] { 3, 1 }) {
                Event click = new Event();
                click.button = button;
                // The event is aimed at the centre of the cell so the tree's listener hits the
                // name row and its Type Change column.
                click.x = cell.x + cell.width / 2;
                click.y = cell.y + cell.height / 2;
                // As the expected value shows, closeWhile returns the titles of the prompts that
                // appeared while the event ran.
                prompts.add(PromptCloser.closeWhile(display, () -> tree.notifyListeners(SWT.MouseDown, click)));
            }
            // The right click must open no prompt and the left click exactly one, titled "Change
            // type".
            assertEquals(List.of(List.of(), List.of("Change type")), prompts);
        } finally {
            window.getShell().dispose();
            LicensedEdition.revoke();
            display.timerExec(-1, closeDialogs);
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    private static void waitFor(Display display, BooleanSupplier done) throws InterruptedException {
        // Gives the condition up to 60 seconds.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end;) {
            // Dispatches every pending event so timers, async UI updates and dialogs run before
            // the condition is checked.
            while (display.readAndDispatch()) {
            }
            if (done.getAsBoolean()) {
                return;
            }
            // Sleeps between rounds so the wait does not spin when no events are pending.
            Thread.sleep(50);
        }
        // Checks once more after the deadline so a timeout fails as an assertion rather than
        // returning silently.
        assertTrue(done.getAsBoolean());
    }

    /** Expands the item as a click on its arrow does. */
    private static void expand(Tree tree, TreeItem item) {
        Event event = new Event();
        event.item = item;
        // The Expand event goes out first so its listeners can create the child items before the
        // item is opened; setExpanded by itself sends no Expand event.
        tree.notifyListeners(SWT.Expand, event);
        item.setExpanded(true);
    }

    private static void click(Widget widget) {
        // The event carries the widget as its source; the same Selection event serves buttons,
        // tool items and menu items.
        Event event = new Event();
        event.widget = widget;
        widget.notifyListeners(SWT.Selection, event);
    }
}
