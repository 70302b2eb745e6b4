/*
 * Exercises the import tabs' collection pickers, drag and drop, a saved BSON folder import and the
 * masking editor in one real main window shared by every test. Setup starts a MongoServer and
 * registers a named connection whose shop database holds orders and customers. It then builds the
 * window, selects the first tree item and sets the ENTERPRISE edition; teardown undoes each step.
 * Dialogs are handled by Runnables that re-schedule themselves with timerExec, while the test
 * thread sends SWT events straight to widgets. Drag and drop calls the listeners directly with
 * events built by reflection.
 */
package t3.utils.export.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.DragAndDropComposite;
import app.schedule.ui.TaskType;
import app.task.BsonFolderImportTask;
import app.utils.CommandLineOption;
import app.utils.Edition;
import app.utils.PaidEditions;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoLauncher;
import t3.utils.export.FileSource;
import t3.utils.export.ImportJob;
import t3.utils.export.formatoptions.CollectionMapping;
import t3.utils.export.formatoptions.CommandLineOptions;
import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.export.importunit.ConnectionRef;
import t3.utils.state.TabContext;

/**
 * The collection pickers of the imports, tried from the main window (in a paid edition) on a
 * connection of the MongoDB stand-in: Select source and Select target show the tab's connection,
 * where choosing a collection enables OK; a collection dragged from the connection tree and dropped
 * on the tab becomes its target; a saved mongodump folder import opens with its options; a collection
 * import copies with the masking set in its masking editor.
 */
class ImportPickerJobTest {

    private static MongoServer server;
    private static Connection2 config;
    private static Display display;
    private static AppWindow window;

    /**
     * Everything here is static and shared, so later tests see the collections and tabs that
     * earlier tests created.
     */
    @BeforeAll
    static void open() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("pickers").toString());
        // ConnectionManager is a singleton, so connections left open by other test classes in this
        // JVM are closed first.
        ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
        server = MongoLauncher.start(0);
        InetSocketAddress address = server.getLocalAddress();
        config = new Connection2();
        config.setName("Shop server");
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        // One document per collection creates it on the server, so the pickers can list orders and
        // customers.
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
        connection.getDatabase("shop").getCollection("customers").insertOne(new Document("_id", 1));
        display = Display.getDefault();
        window = new AppWindowFactory().createWindow(new TabContext("display", display));
        // reloadConnections fills the connection tree, and its first item is selected before any
        // task is opened.
        window.reloadConnections();
        Tree tree = window.getConnectionTree().getTree();
        tree.setSelection(tree.getItem(0));
        // The edition is set last; close sets it back to null so it doesn't carry over past this
        // class.
        PaidEditions.set(Edition.ENTERPRISE);
    }

    @AfterAll
    static void close() throws Exception {
        PaidEditions.set((Edition) null);
        window.getShell().dispose();
        ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
        ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
        server.shutdown();
    }

    /**
     * Relies on the task's new tab being the last one in the tab manager, and returns that tab's
     * control.
     */
    private static Control openTask(TaskType type) {
        window.openTask(type);
        return window.getTabManager().getAllTabs()[window.getTabManager().getAllTabs().length - 1].getControl();
    }

    /**
     * Clicks the selector's label; in the picker that opens, chooses shop > collection and presses
     * OK once it is enabled (or closes the picker). Gives the titles of the pickers that took a
     * collection.
     */
    private static List<String> pick(Control tab, String label, String collection) {
        List<String> picked = new ArrayList<>();
        Runnable[] picker = new Runnable[1];
        // tree.getItem(0) is taken as the connection node. shop and the collection are searched
        // among children that exist only after expand, and the Selection event carries the item as
        // a click would.
        picker[0] = () -> {
            for (Shell shell : display.getShells()) {
                if (shell != window.getShell() && shell.isVisible()) {
                    Tree tree = find(shell, Tree.class, null);
                    TreeItem shop = tree == null || tree.getItemCount() == 0 ? null : child(tree.getItem(0).getItems(), "shop");
                    TreeItem item = shop == null ? null : child(expand(tree, shop), collection);
                    if (item != null) {
                        tree.setSelection(item);
                        Event event = new Event();
                        event.item = item;
                        tree.notifyListeners(SWT.Selection, event);
                    }
                    // Fully qualified because List here means java.util.List.
                    org.eclipse.swt.widgets.List connections = find(shell, org.eclipse.swt.widgets.List.class, null);
                    if (connections != null) {
                        // Connections other test classes left saved come first.
                        connections.setSelection(connections.indexOf(config.getDisplayName()));
                    }
                    // ok is used without a null check, so every visible shell met here must have
                    // an OK button.
                    Button ok = find(shell, Button.class, "OK");
                    if (ok.isEnabled()) {
                        picked.add(shell.getText());
                        // The title is recorded before OK is pressed, since pressing it may
                        // dispose the shell.
                        ok.notifyListeners(SWT.Selection, new Event());
                    } else {
                        shell.close();
                    }
                }
            }
            // Re-scheduled every time, so pickers opened one after another are all handled until
            // the finally cancels it.
            display.timerExec(300, picker[0]);
        };
        display.timerExec(300, picker[0]);
        try {
            // The selector label reacts to MouseDown; the loop then drains events still queued
            // once the listener returns.
            find((Composite) tab, Label.class, label).notifyListeners(SWT.MouseDown, new Event());
            while (display.readAndDispatch()) {
            }
        } finally {
            // A negative delay cancels the scheduled picker handler, even if the click threw.
            display.timerExec(-1, picker[0]);
        }
        return picked;
    }

    @Test
    void thePickersShowTheTabsConnectionAndTakeTheChosenCollection() {
        CollectionImportTab collectionImport = (CollectionImportTab) openTask(TaskType.COLLECTION_IMPORT);
        // pick returns the titles of pickers that took a collection, so exactly one picker, titled
        // Import source, must have had orders chosen with OK enabled.
        assertEquals(List.of("Import source"), pick(collectionImport, "Select source", "orders"));
        assertEquals("shop.orders", collectionImport.sourceDatabase + "." + collectionImport.sourceCollection);
        assertEquals(List.of("Import target"), pick(collectionImport, "Select target", "customers"));
        assertEquals("shop.customers", collectionImport.targetDatabase + "." + collectionImport.targetCollection);

        CsvImportTab csvImport = (CsvImportTab) openTask(TaskType.CSV_IMPORT);
        // The CSV import is given only a target here; orders becomes its target collection.
        assertEquals(List.of("Import target"), pick(csvImport, "Select target", "orders"));
        assertEquals("shop.orders", csvImport.targetDatabase + "." + csvImport.targetCollection);
    }

    /** After the target is chosen the tab keeps its import's title, marked changed. */
    @Test
    void aChosenTargetKeepsTheImportsTitle() {
        // The tab a task opens is the active one, and its title gains an asterisk once a target is
        // chosen.
        pick(openTask(TaskType.CSV_IMPORT), "Select target", "orders");
        assertEquals("CSV Import*", window.getTabManager().getActiveTabItem().getText());
        // The JSON import's selector label reads Change target, not Select target.
        pick(openTask(TaskType.JSON_IMPORT), "Change target", null);
        assertEquals("JSON Import*", window.getTabManager().getActiveTabItem().getText());
    }

    @Test
    void aCollectionDraggedFromTheConnectionTreeIsDroppedAsTheTarget() throws Exception {
        CollectionImportTab tab = (CollectionImportTab) openTask(TaskType.COLLECTION_IMPORT);
        // The drop target is taken from the grandparent of the Select target label, the selector
        // composite, not from the label.
        drop(find(tab, Label.class, "Select target").getParent().getParent(), "orders");
        // drop dispatches no events, so queued work is run here before the target fields are
        // checked.
        while (display.readAndDispatch()) {
        }

        assertEquals("shop.orders", tab.targetDatabase + "." + tab.targetCollection);
    }

    /** Drags shop > collection from the connection tree onto the selector, letting no event run. */
    private static void drop(Composite selector, String collection) throws Exception {
        // The connection node and then shop are expanded so that their children exist, and the
        // drag starts with the collection item selected.
        Tree tree = window.getConnectionTree().getTree();
        tree.setSelection(child(expand(tree, child(expand(tree, tree.getItem(0)), "shop")), collection));

        // SWT keeps a control's DragSource under DND.DRAG_SOURCE_KEY and its DropTarget under
        // DND.DROP_TARGET_KEY, which is how both are found here.
        DragSource dragSource = (DragSource) tree.getData(DND.DRAG_SOURCE_KEY);
        DragSourceEvent drag = dndEvent(DragSourceEvent.class, tree);
        for (DragSourceListener listener : dragSource.getDragListeners()) {
            listener.dragStart(drag);
        }
        // The first type TextTransfer supports is set before dragSetData, so the source puts its
        // data in drag.data as text.
        drag.dataType = TextTransfer.getInstance().getSupportedTypes()[0];
        for (DragSourceListener listener : dragSource.getDragListeners()) {
            listener.dragSetData(drag);
        }
        DropTarget dropTarget = (DropTarget) selector.getData(DND.DROP_TARGET_KEY);
        DropTargetEvent drop = dndEvent(DropTargetEvent.class, selector);
        // The drop event carries the same data type and data that the drag source produced.
        drop.currentDataType = drag.dataType;
        drop.data = drag.data;
        for (DropTargetListener listener : dropTarget.getDropListeners()) {
            listener.drop(drop);
        }
        // dragFinished is sent last, after the drop, to end the drag.
        for (DragSourceListener listener : dragSource.getDragListeners()) {
            listener.dragFinished(drag);
        }
    }

    /** A saved mongodump folder import opens in its tab with the options it was saved with, which its units keep. */
    @Test
    void aSavedBsonFolderImportOpensWithItsOptions(@TempDir Path dir) throws Exception {
        Path shop = Files.createDirectories(dir.resolve("shop"));
        // An empty orders.bson plus a metadata file with empty options and indexes make shop a
        // database with one collection, orders.
        Files.write(shop.resolve("orders.bson"), new byte[0]);
        Files.writeString(shop.resolve("orders.metadata.json"), "{\"options\": {}, \"indexes\": []}");
        CommandLineOptions options = new CommandLineOptions();
        options.addOption(new CommandLineOption("--drop"));
        // The unit maps shop.orders to itself and carries --drop as its only option.
        BsonImportUnit unit = new BsonImportUnit(FileSource.fromPath(dir), options,
                new ArrayList<>(List.of(new CollectionMapping("shop", "orders", "shop", "orders"))));
        // Only the connection id is given for the target; the other three parts are null.
        unit.setTarget(new ConnectionRef(config.getId(), null, null, null));
        // The task is opened as a saved one would be, named Drop first, with the folder path, and
        // its tab becomes the active one.
        new BsonFolderImportTask("Drop first", new ImportJob(List.of(unit)), dir.toString()).open(window.getTabManager());
        BsonFolderImportTab tab = (BsonFolderImportTab) window.getTabManager().getActiveTabItem().getControl();
        // the units are rebuilt once the target connection is open
        for (long end = System.currentTimeMillis() + 60000; tab.getTargetConnection() == null && System.currentTimeMillis() < end; ) {
            // Loops for up to 60 s and sleeps only when no event was pending, so it stops as soon
            // as the target connection is set.
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }

        // The --drop option shows as the checked Drop each collection before import button, and
        // the rebuilt unit still holds that one option.
        assertTrue(find(tab, Button.class, "Drop each collection before import").getSelection());
        assertEquals(List.of(new CommandLineOption("--drop")), tab.getUnits().get(0).getOptions().getOptions());
    }

    /**
     * A collection import's masking editor lists the fields of the documents its preview read (it
     * listed none), and a field shuffled there has its values moved between the copied documents.
     */
    @Test
    void aFieldShuffledInTheCollectionImportsMaskingEditorIsCopiedShuffled() throws Exception {
        OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        connection.getDatabase("shop").getCollection("people").insertMany(
                List.of(new Document("_id", 1).append("name", "Ann"), new Document("_id", 2).append("name", "Bob")));
        // staff is created empty so it exists as a target; the wait below stops once it holds two
        // documents.
        connection.getDatabase("shop").createCollection("staff");
        CollectionImportTab tab = (CollectionImportTab) openTask(TaskType.COLLECTION_IMPORT);
        pick(tab, "Select source", "people");
        pick(tab, "Select target", "staff");
        // Up to 1200 rounds, with at least 50 ms each, for dataMaskingUnit to get its config; the
        // loop may also end without one.
        for (int i = 0; i < 1200 && tab.dataMaskingUnit.getConfig() == null; i++) {
            display.readAndDispatch();
            Thread.sleep(50);
        }

        // These steps are scheduled before openMaskingEditor so they can run while the editor is
        // open inside that call.
        display.timerExec(500, () -> {
            Shell editor = Arrays.stream(display.getShells()).filter(shell -> "Field Masking Editor".equals(shell.getText()))
                    .findFirst().orElseThrow();
            Tree fields = find(editor, Tree.class, null);
            // The editor tree's first item is the root, and name is searched among its children.
            TreeItem name = fields.getItemCount() == 0 ? null : child(fields.getItem(0).getItems(), "name");
            if (name != null) {
                fields.setSelection(name);
                Event selection = new Event();
                selection.item = name;
                fields.notifyListeners(SWT.Selection, selection);
                // This inner timer is set before Edit mask is pressed, so it runs while the mask
                // dialog is open. It chooses Shuffle values and presses the dialog's default
                // button.
                display.timerExec(500, () -> {
                    Shell mask = Arrays.stream(display.getShells())
                            .filter(shell -> shell != editor && shell != window.getShell() && shell.isVisible()).findFirst().orElseThrow();
                    Combo technique = find(mask, Combo.class, null);
                    technique.select(technique.indexOf("Shuffle values"));
                    technique.notifyListeners(SWT.Selection, new Event());
                    mask.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                });
                toolItem(editor, "Edit mask").notifyListeners(SWT.Selection, new Event());
            }
            // OK is pressed whether or not name was found, so the editor closes in either case.
            find(editor, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
        });
        tab.openMaskingEditor();
        // Run starts the copy; the loop below waits, for at most 1200 rounds, until staff holds
        // both documents.
        toolItem(tab, "Run").notifyListeners(SWT.Selection, new Event());
        MongoCollection<Document> staff = connection.getDatabase("shop").getCollection("staff");
        for (int i = 0; i < 1200 && staff.countDocuments() < 2; i++) {
            display.readAndDispatch();
            Thread.sleep(50);
        }

        // With only two documents, values moved between them can only mean Ann and Bob are
        // swapped, which sorting by _id shows.
        assertEquals(List.of("Bob", "Ann"),
                staff.find().sort(new Document("_id", 1)).map(document -> document.getString("name")).into(new ArrayList<>()));
    }

    /** After Change source, the collection import's masking editor lists the new source's fields (it kept the old source's). */
    @Test
    void theMaskingEditorListsTheFieldsOfTheNewSource() throws Exception {
        OpenConnection connection = ConnectionManager.getInstance().loadConnection(config.getId(), false);
        connection.getDatabase("shop").getCollection("stock").insertOne(new Document("_id", 1).append("sku", "A1"));
        connection.getDatabase("shop").getCollection("suppliers").insertOne(new Document("_id", 1).append("city", "Oslo"));
        CollectionImportTab tab = (CollectionImportTab) openTask(TaskType.COLLECTION_IMPORT);
        // the source is changed and the editor opened before the first source's preview is back
        Composite sourceSelector = find(tab, Label.class, "Select source").getParent().getParent();
        // Two drops in a row, with no events dispatched between them, replace the source before
        // the first preview can come back.
        drop(sourceSelector, "stock");
        drop(sourceSelector, "suppliers");

        List<String> fields = new ArrayList<>();
        // The counter is kept in an array so the anonymous Runnable can change it.
        int[] waits = { 0 };
        // An anonymous class rather than a lambda, so run can re-schedule itself as this.
        display.timerExec(500, new Runnable() {
            public void run() {
                Shell editor = Arrays.stream(display.getShells()).filter(shell -> "Field Masking Editor".equals(shell.getText()))
                        .findFirst().orElse(null);
                Tree tree = editor == null ? null : find(editor, Tree.class, null);
                // the fields arrive with the preview, which may still be loading when the editor opens
                if (editor == null || tree.getItemCount() == 0 && ++waits[0] < 100) {
                    display.timerExec(200, this);
                    return;
                }
                // The tree can still be empty once the retries run out, and fields then stays
                // empty.
                if (tree.getItemCount() > 0) {
                    Arrays.stream(tree.getItem(0).getItems()).forEach(item -> fields.add(item.getText()));
                }
                editor.close();
            }
        });
        tab.openMaskingEditor();

        // suppliers holds _id and city, so exactly these names show the editor took the second
        // source's fields.
        assertEquals(List.of("_id", "city"), fields);
    }

    /** The event SWT hands the drag and drop listeners, for the widget. */
    private static <T> T dndEvent(Class<T> type, Widget widget) throws Exception {
        // DNDEvent is not a public SWT class, so it is loaded by name and its no-argument
        // constructor made accessible. The public DragSourceEvent and DropTargetEvent constructors
        // each take one.
        Class<?> dnd = Class.forName("org.eclipse.swt.dnd.DNDEvent");
        Constructor<?> constructor = dnd.getDeclaredConstructor();
        constructor.setAccessible(true);
        Event event = (Event) constructor.newInstance();
        // widget and display are set on the untyped event before it is wrapped in the typed event.
        event.widget = widget;
        event.display = display;
        return type.getConstructor(dnd).newInstance(event);
    }

    /**
     * Returns the first item whose text equals text, or null; text must not be null, since equals
     * is called on it.
     */
    private static TreeItem child(TreeItem[] items, String text) {
        return Arrays.stream(items).filter(item -> text.equals(item.getText())).findFirst().orElse(null);
    }

    /** Expands the item as a click on its arrow does, and gives its children. */
    private static TreeItem[] expand(Tree tree, TreeItem item) {
        // SWT.Expand listeners run before setExpanded, so a tree that fills children when expanded
        // has them when getItems is read.
        Event event = new Event();
        event.item = item;
        tree.notifyListeners(SWT.Expand, event);
        item.setExpanded(true);
        return item.getItems();
    }

    /** The first control of the type (with the text, if one is given) under the parent. */
    private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
        // Searches depth first: a child is tested, then searched inside, before its next sibling.
        // Only Label and Button text is compared, so for any other control a non-null text never
        // matches.
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && (text == null || text.equals(child instanceof Label ? ((Label) child).getText()
                    : child instanceof Button ? ((Button) child).getText() : null))) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T found = find((Composite) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The tool item of the text under the parent. */
    private static ToolItem toolItem(Composite parent, String text) {
        // Tool bars are searched for a matching item, and their children are not searched; other
        // composites are searched depth first.
        for (Control child : parent.getChildren()) {
            if (child instanceof ToolBar) {
                for (ToolItem item : ((ToolBar) child).getItems()) {
                    if (text.equals(item.getText())) {
                        return item;
                    }
                }
            } else if (child instanceof Composite) {
                ToolItem found = toolItem((Composite) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
