/*
 * UI tests that open export tabs in a live application window and check the files those tabs
 * write, against an in-process MongoDB server. open() runs once before the tests and builds the
 * shared state: the display, the window, the server, and one registered connection seeded with two
 * orders, pen with qty 2 and ink with qty 5. Each test asks window.openWizard for an export with
 * the "defaultPath" preference pointed at a temporary folder, and takes the newest tab as its
 * panel. It then changes options through SWT events sent by hand and calls run(), which presses
 * Run and pumps the display until the file settles. Tests that switch PaidEditions or preferences
 * on reset them in finally blocks, so later tests start from the defaults.
 */
package t3.utils.export.incremental;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.bson.Document;
import org.bson.types.Decimal128;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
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
import com.mongodb.client.MongoCursor;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.DragAndDropComposite;
import app.eldanex.gui.DocumentTab;
import app.eldanex.gui.PromptCloser;
import app.task.AbstractTask;
import app.task.ExportTask;
import app.utils.PaidEditions;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import app.utils.document.RootNode;
import de.bwaldvogel.mongo.MongoServer;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import stubs.MongoLauncher;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.export.ExportFormat;
import t3.utils.export.gui.wizard.page.ExportSourcePage;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.items.DatabaseItem;
import t3.utils.export.items.ExportCursorItem;
import t3.utils.export.items.ExportItem;
import t3.utils.export.items.ExportListener;
import t3.utils.export.items.ExportQuerySettings;
import t3.utils.export.unit.ExportContext;
import t3.utils.gui.dialogs2.PageContext;
import t3.utils.preferences.PreferencesManager;
import t3.utils.preferences.PropertyStore;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;
import t3.utils.stream.CommandBuilder;
import t3.utils.tools.ToolFactory;

/**
 * The export wizard of a collection view hands its sources to the main window, which opens the
 * export's tab; the units get their files from the saved export defaults. A unit selected there
 * shows the tab of its format, whose options the file it writes then has.
 */
class ExportFromWizardJobTest {

    /**
     * Display that every helper pumps. All widget calls here run on the test thread, which must
     * therefore be the display's thread.
     */
    private static Display display;
    /**
     * Window shared by all tests. Each export opens one more tab, and the tests read it as the
     * last entry of getAllTabs().
     */
    private static AppWindow window;
    /**
     * In-process Mongo server, started on port 0 so the system picks a free port. open() reads the
     * port back from the server's address.
     */
    private static MongoServer server;
    /**
     * The one registered connection. Its id ties CollectionItem, DatabaseItem and query sources to
     * the seeded server.
     */
    private static Connection2 connection;

    /**
     * Order matters: the server must be listening before the connection takes its port, and the
     * connection must be in ConnectionManager before loadConnection can find it by id.
     */
    @BeforeAll
    static void open() throws Exception {
        display = Display.getDefault();
        window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.open();
        // Port 0 asks for any free port, so parallel runs do not collide.
        server = MongoLauncher.start(0);
        connection = new Connection2();
        connection.setName("export tabs");
        // getLocalAddress is cast to InetSocketAddress only to read the chosen port, which
        // setHostAndPort takes as text.
        connection.setHostAndPort("127.0.0.1", String.valueOf(((InetSocketAddress) server.getLocalAddress()).getPort()));
        // mongodump is the stubs/bin stand-in, with the class path and java it needs
        Path tool = Files.createTempFile("mongodump", "");
        // Writes a shell script that puts this JVM's bin folder first on PATH so the launched
        // program finds java. It passes the test class path in STUBS_CLASSPATH and execs the
        // stubs/bin/mongodump program with all of its arguments ("$@").
        Files.writeString(tool, "#!/bin/sh\nPATH='" + Paths.get(System.getProperty("java.home"), "bin") + "':\"$PATH\" "
                + "STUBS_CLASSPATH='" + System.getProperty("java.class.path") + "' exec '"
                + Paths.get("stubs", "bin", "mongodump").toAbsolutePath() + "' \"$@\"\n");
        // Without the execute bit, the script could not be launched as a program.
        tool.toFile().setExecutable(true);
        connection.setUseGlobalToolSettings(false);
        connection.setMongodumpTool(ToolFactory.userSpecified("mongodump", tool.toString()));
        // Registering the connection makes the next line's loadConnection and every later lookup
        // by id resolve to it.
        ConnectionManager.getInstance().getConnections().put(connection);
        // Seeds shop.orders in the order pen, then ink. Most CSV and JSON assertions depend on
        // that order and on these two values.
        ConnectionManager.getInstance().loadConnection(connection.getId(), false).getDatabase("shop").getCollection("orders")
                .insertMany(List.of(new Document("item", "pen").append("qty", 2), new Document("item", "ink").append("qty", 5)));
    }

    /**
     * Tears down in reverse order of open(): the window first, then the connection's state and
     * registration, and the server last.
     */
    @AfterAll
    static void close() {
        window.getShell().dispose();
        ConnectionManager.getInstance().reset(connection.getId());
        ConnectionManager.getInstance().getConnections().removeAll(List.of(connection.getId()));
        server.shutdownNow();
    }

    /**
     * The wizard's source uses a random connection id, not the registered one. This test only
     * checks the tab and the unit's file name, never the data.
     */
    @Test
    void theWizardsSourcesOpenAsUnitsWithFilesInTheDefaultFolder(@TempDir Path dir) {
        // The preference holds the folder that new units take their files from. It is cleared in
        // finally so later tests do not inherit this test's temporary folder.
        PropertyStore store = PreferencesManager.getInstance().getStore("ExportTab");
        store.storeProperty("defaultPath", dir.toString());
        try {
            // The count from before the call lets the assertion prove that exactly one tab was
            // added.
            int before = window.getTabManager().getAllTabs().length;
            window.openWizard(List.of(new CollectionItem(UUID.randomUUID(), "shop", "orders")), ExportFormat.CSV,
                    "CollectionTab", window.getTabManager().getActiveFolder());

            ContainerTabItem[] tabs = window.getTabManager().getAllTabs();
            assertEquals(before + 1, tabs.length);
            assertTrue(tabs[tabs.length - 1].getControl() instanceof ExportUnitPanel);
            // The panel's viewer input is the list of units, one per wizard source. One collection
            // therefore gives one unit.
            List<ExportContext> units = (List<ExportContext>) ((ExportUnitPanel) tabs[tabs.length - 1].getControl())
                    .viewer.getInput();
            assertEquals(1, units.size());
            // The file name is database.collection plus the format's extension, inside the default
            // folder, for example shop.orders.csv.
            assertEquals(dir.resolve("shop.orders.csv").toString(), units.get(0).getTarget().toString());
        } finally {
            store.storeProperty("defaultPath", null);
        }
    }

    /** Opens the export of shop.orders in the format with its files in the folder, its unit selected. */
    private static ExportUnitPanel openExport(ExportFormat format, Path dir) {
        // Shortcut for the seeded shop.orders collection.
        return openExport(format, dir, "orders");
    }

    private static ExportUnitPanel openExport(ExportFormat format, Path dir, String collection) {
        // Uses the registered connection's id so the export reads the seeded server.
        return openExport(new CollectionItem(connection.getId(), "shop", collection), format, dir);
    }

    /** Opens the export of the source in the format with its file in the folder, its unit selected. */
    private static ExportUnitPanel openExport(ExportItem source, ExportFormat format, Path dir) {
        // The default folder is needed only while openWizard builds the units. The first test
        // shows targets are fixed at that point, so resetting it afterwards still leaves the files
        // in dir.
        PropertyStore store = PreferencesManager.getInstance().getStore("ExportTab");
        store.storeProperty("defaultPath", dir.toString());
        try {
            window.openWizard(List.of(source), format, "CollectionTab", window.getTabManager().getActiveFolder());
        } finally {
            store.storeProperty("defaultPath", null);
        }
        // The tab the wizard just opened is the last one.
        ContainerTabItem[] tabs = window.getTabManager().getAllTabs();
        ExportUnitPanel panel = (ExportUnitPanel) tabs[tabs.length - 1].getControl();
        // Selecting the first unit makes the panel show that unit's format tab, which the tests
        // then edit. The second argument reveals the selected row.
        panel.viewer.setSelection(new StructuredSelection(((List) panel.viewer.getInput()).get(0)), true);
        return panel;
    }

    /**
     * Setting a Button's selection in code sends no event in SWT. The Selection event is therefore
     * sent by hand, so the panel's listeners see the change as a click.
     */
    private static void select(Button button, boolean selected) {
        button.setSelection(selected);
        button.notifyListeners(SWT.Selection, null);
    }

    /** Runs the export with the Run button of its tab until the file is written (its size settled). */
    private static void run(ExportUnitPanel panel, Path file) {
        // Searches every ToolBar in the panel for the item labelled Run. It throws if no such item
        // exists.
        ToolItem runItem = ExportUnitPanelTest.find(panel, ToolBar.class, new ArrayList<>()).stream()
                .flatMap(bar -> List.of(bar.getItems()).stream()).filter(item -> "Run".equals(item.getText())).findFirst()
                .orElseThrow();
        // The click and the waiting happen inside PromptCloser.closeWhile, on the display thread.
        PromptCloser.closeWhile(display, () -> {
            runItem.notifyListeners(SWT.Selection, null);
            long size = -1;
            // Polls every 200 ms, at most 300 times (about 60 s). It stops once two reads in a row
            // give the same size above zero. Example: reads of 0, 120, 180 and 180 stop at the
            // fourth check. File.length gives 0 for a missing file, so a file that never appears
            // or stays empty uses up all 300 rounds.
            for (int i = 0; i < 300 && !(size > 0 && size == file.toFile().length()); i++) {
                size = file.toFile().length();
                pump(200);
            }
        });
        // Fails with the path as message if the export never created the file.
        assertTrue(Files.exists(file), file.toString());
    }

    /** Runs the display's events for the given milliseconds. */
    private static void pump(long millis) {
        // Dispatches events until the deadline.
        for (long until = System.currentTimeMillis() + millis; System.currentTimeMillis() < until; ) {
            // readAndDispatch returns false when no event is queued. Parking then waits 20 ms
            // instead of spinning, and unlike Display.sleep it always wakes in time to recheck the
            // deadline.
            if (!display.readAndDispatch()) {
                LockSupport.parkNanos(20_000_000);
            }
        }
    }

    /** The current find query of a collection tab exports the documents its filter finds. */
    @Test
    void aFindQueryUnitWritesTheDocumentsItsFilterFinds(@TempDir Path dir) throws Exception {
        PropertyStore store = PreferencesManager.getInstance().getStore("ExportTab");
        store.storeProperty("defaultPath", dir.toString());
        try {
            // The filter {qty: {$gt: 3}} matches only ink, which has qty 5, so the CSV holds the
            // header and one data row.
            window.openWizard(List.of(new ExportQuerySettings(connection.getId(), "shop", "orders", "{qty: {$gt: 3}}", "{}", "{}",
                    0, 0, false, null)), ExportFormat.CSV, "CollectionTab", window.getTabManager().getActiveFolder());
        } finally {
            store.storeProperty("defaultPath", null);
        }
        ContainerTabItem[] tabs = window.getTabManager().getAllTabs();
        ExportUnitPanel panel = (ExportUnitPanel) tabs[tabs.length - 1].getControl();
        ExportContext unit = ((List<ExportContext>) panel.viewer.getInput()).get(0);
        // The unit is selected so its tab, including the Run button, is shown before run()
        // searches for it.
        panel.viewer.setSelection(new StructuredSelection(unit), true);

        // getTarget() is turned into a Path through its text, as the other tests do.
        run(panel, Paths.get(unit.getTarget().toString()));
        List<String> lines = Files.readAllLines(Paths.get(unit.getTarget().toString()));
        assertEquals(2, lines.size(), lines.toString());
        // The row ends with ",ink,5" because the _id column comes first and its value differs each
        // run.
        assertTrue(lines.get(1).endsWith(",ink,5"), lines.get(1));
    }

    /**
     * The selected documents of a collection tab export those documents; its current cursor exports
     * the documents read so far and the rest of the cursor.
     */
    @Test
    void selectedDocumentsAndTheCurrentCursorWriteTheirDocuments(@TempDir Path dir) throws Exception {
        // Both seeded orders match qty < 10. cursor.next() consumes pen, so the cursor source gets
        // pen as already read and ink as the rest of the cursor.
        MongoCursor<Document> cursor = ConnectionManager.getInstance().loadConnection(connection.getId(), false)
                .getDatabase("shop").getCollection("orders").find(new Document("qty", new Document("$lt", 10))).iterator();
        // A listener source with one document built in memory and without an _id gives exactly the
        // columns item and qty.
        List<String> selected = exportCsv(dir.resolve("selected"), new ExportListener(
                List.of(CommandBuilder.toRootNode(new Document("item", "ink").append("qty", 5))), null, null, "shop", "orders"));
        assertEquals(List.of("item,qty", "ink,5"), selected);
        List<String> current = exportCsv(dir.resolve("cursor"), new ExportCursorItem("db.orders.find({qty: {$lt: 10}})",
                List.of(CommandBuilder.toRootNode(cursor.next())), cursor, null, null, "shop", "orders"));
        // Header, pen and ink: the document read before plus the one left in the cursor, in that
        // order.
        assertEquals(3, current.size(), current.toString());
        assertTrue(current.get(1).endsWith(",pen,2") && current.get(2).endsWith(",ink,5"), current.toString());
    }

    /**
     * Export... of the documents selected in a collection tab, to Another collection: Choose target
     * collection offers the tab's connection, and Run copies the documents into the chosen one (the
     * tree was empty, as the selection had no connection).
     */
    @Test
    void selectedDocumentsOfACollectionTabAreCopiedIntoTheChosenCollection() {
        // Switched on for the copy to another collection and switched off in finally. The empty
        // target collection copies must exist so the target dialog can show it.
        PaidEditions.set(true);
        OpenConnection shop = ConnectionManager.getInstance().loadConnection(connection.getId(), false);
        shop.getDatabase("shop").createCollection("copies");
        // A one-element array lets the Runnable refer to itself and schedule its own next run. The
        // int array gives the lambdas a counter they can change.
        Runnable[] user = new Runnable[1];
        int[] ticks = {0};
        user[0] = () -> {
            // Each run first schedules the next one in 300 ms, so the simulated user keeps acting
            // until the timer is cancelled.
            display.timerExec(300, user[0]);
            for (Shell shell : display.getShells()) {
                // Wizard shells carry their PageContext as data. On the source page the tick picks
                // the selected-documents source and presses Next; on any other page it picks
                // Another collection and presses Finish.
                if (shell.getData() instanceof PageContext && shell.isVisible()) {
                    PageContext wizard = (PageContext) shell.getData();
                    boolean sources = wizard.getCurrentPage() instanceof ExportSourcePage;
                    select(ExportUnitPanelTest.button(shell, sources ? "Selected documents (2 selected documents of shop.orders)"
                            : "Another collection"), true);
                    wizard.getButton(sources ? IDialogConstants.NEXT_ID : IDialogConstants.FINISH_ID).notifyListeners(SWT.Selection, null);
                } else if ("Export target".equals(shell.getText()) && shell.isVisible()) {
                    // a tick expands the next node of the tree, until the collection shows (or the time is up)
                    Tree tree = ExportUnitPanelTest.find(shell, Tree.class, new ArrayList<>()).get(0);
                    // Flattens the tree breadth-first. The index loop reads size() on every pass,
                    // so children appended during the loop are visited too.
                    List<TreeItem> items = new ArrayList<>(List.of(tree.getItems()));
                    for (int i = 0; i < items.size(); i++) {
                        items.addAll(List.of(items.get(i).getItems()));
                    }
                    TreeItem copies = items.stream().filter(item -> "copies".equals(item.getText())).findFirst().orElse(null);
                    if (copies != null) {
                        tree.setSelection(copies);
                        tree.notifyListeners(SWT.Selection, new Event());
                        ExportUnitPanelTest.button(shell, "OK").notifyListeners(SWT.Selection, null);
                    } else if (++ticks[0] > 30) {
                        shell.close();
                    } else {
                        // Expands one collapsed item that has children per tick. The Expand event
                        // is sent before setExpanded so listeners can fill in the item's children.
                        items.stream().filter(item -> !item.getExpanded() && item.getItemCount() > 0).findFirst().ifPresent(item -> {
                            Event expand = new Event();
                            expand.item = item;
                            tree.notifyListeners(SWT.Expand, expand);
                            item.setExpanded(true);
                        });
                    }
                }
            }
        };
        // Scheduled before the UI calls below so the ticks can answer the wizard and the target
        // dialog those calls open.
        display.timerExec(300, user[0]);
        try {
            DocumentTab tab = window.openDocument(shop, "shop", "orders", "test");
            // An empty filter, projection and sort find both orders. The second of pump lets the
            // results show.
            tab.runFind("{}", "{}", "{}", 0, 0, false, null);
            pump(1000);
            // The collection tab holds several trees. The visible one holds the results.
            Tree results = ExportUnitPanelTest.find(tab, Tree.class, new ArrayList<>()).stream().filter(Tree::isVisible).findFirst().orElseThrow();
            results.selectAll();
            // selectAll sends no event, so the Selection event lets the tab see both documents as
            // selected.
            results.notifyListeners(SWT.Selection, new Event());
            // Opens the export wizard that the timer answers, which adds the export tab read next.
            tab.exportDocuments();
            ContainerTabItem[] tabs = window.getTabManager().getAllTabs();
            ExportUnitPanel panel = (ExportUnitPanel) tabs[tabs.length - 1].getControl();
            panel.viewer.setSelection(new StructuredSelection(((List) panel.viewer.getInput()).get(0)), true);
            ExportUnitPanelTest.button(panel, "Choose target collection...").notifyListeners(SWT.Selection, null);
            // A negative delay cancels this Runnable's pending timer, so no further tick touches
            // later dialogs.
            display.timerExec(-1, user[0]);

            ToolItem runItem = ExportUnitPanelTest.find(panel, ToolBar.class, new ArrayList<>()).stream()
                    .flatMap(bar -> List.of(bar.getItems()).stream()).filter(item -> "Run".equals(item.getText())).findFirst().orElseThrow();
            MongoCollection<Document> copies = shop.getDatabase("shop").getCollection("copies");
            PromptCloser.closeWhile(display, () -> {
                runItem.notifyListeners(SWT.Selection, null);
                // Polls up to 50 times 200 ms, about 10 s, until both documents are in copies.
                for (int i = 0; i < 50 && copies.countDocuments() < 2; i++) {
                    pump(200);
                }
            });
            // pen comes before ink because that is the order the tab's results and the seed both
            // had.
            assertEquals(List.of("pen", "ink"), copies.find().map(document -> document.getString("item")).into(new ArrayList<>()));
        } finally {
            // Cancels the timer again in case the test failed before the earlier cancel. It also
            // resets the edition flag.
            display.timerExec(-1, user[0]);
            PaidEditions.set(false);
        }
    }

    /**
     * The export of selected documents, whose fields the tab does not scan, writes a column for each
     * element of an array as the scanned fields do (the array was one column of its JSON text).
     */
    @Test
    void selectedDocumentsWriteAColumnForEachElementOfAnArray(@TempDir Path dir) throws Exception {
        // tags [a, b] becomes the columns tags.0 and tags.1, with one value in each.
        assertEquals(List.of("_id,tags.0,tags.1", "1,a,b"), exportCsv(dir, new ExportListener(
                List.of(CommandBuilder.toRootNode(new Document("_id", 1).append("tags", List.of("a", "b")))), null, null, "shop", "orders")));
    }

    /** A field that is an array in one document and a number in another is one column with both values (the number was left out). */
    @Test
    void aFieldThatIsAnArrayAndANumberKeepsBothValues(@TempDir Path dir) throws Exception {
        // The array is written as the text [1, 2]. Because it holds a comma, CSV wraps it in
        // quotes; the number 5 in the other document fills the same column.
        assertEquals(List.of("_id,q", "1,\"[1, 2]\"", "2,5"), exportCsv(dir, new ExportListener(List.of(
                CommandBuilder.toRootNode(new Document("_id", 1).append("q", List.of(1, 2))),
                CommandBuilder.toRootNode(new Document("_id", 2).append("q", 5))), null, null, "shop", "orders")));
    }

    /**
     * Selected documents holding a Decimal128 open as an export whose saved state reads back with the
     * value, and the export writes the number as CSV writes typed values (writing the state threw, so
     * the tab never opened).
     */
    @Test
    void selectedDocumentsWithADecimal128OpenAreSavedAndWriteTheNumber(@TempDir Path dir) throws Exception {
        // The Decimal128 value is written as NumberDecimal("12.50"). CSV doubles the inner quotes
        // and wraps the whole field in quotes.
        assertEquals(List.of("item,price", "ink,\"NumberDecimal(\"\"12.50\"\")\""), exportCsv(dir, new ExportListener(List.of(CommandBuilder.toRootNode(
                new Document("item", "ink").append("price", Decimal128.parse("12.50")))), null, null, "shop", "orders")));
        ContainerTabItem[] tabs = window.getTabManager().getAllTabs();
        // Saves the tab's state and rebuilds the task from its "task" XML. This checks that the
        // document kept inside the listener source reads back with the same Decimal128.
        ExportTask saved = (ExportTask) AbstractTask.fromXml(((TabState) ((ExportUnitPanel) tabs[tabs.length - 1].getControl())
                .saveState()).get("task"), null);
        RootNode document = (RootNode) ((ExportListener) saved.getExportJob().getExportUnits().get(0).getSource()).getDocuments().get(0);
        assertEquals(Decimal128.parse("12.50"), CommandBuilder.toDocument(document).get("price"));
    }

    /** The export of selected documents shows its source and target row whole, and below it which documents. */
    @Test
    void theSelectedDocumentsExportShowsItsSettingsWhole(@TempDir Path dir) {
        ExportUnitPanel panel = openExport(new ExportListener(List.of(CommandBuilder.toRootNode(new Document("item", "ink")),
                CommandBuilder.toRootNode(new Document("item", "pen"))), null, null, "shop", "orders"), ExportFormat.CSV, dir);

        // The description label is found by its text. Its grandparent is the area that holds the
        // source and target row and the label.
        Label label = ExportUnitPanelTest.find(panel, Label.class, new ArrayList<>()).stream()
                .filter(l -> l.getText().startsWith("Exports the 2 selected documents")).findFirst().orElseThrow();
        Composite area = label.getParent().getParent();
        for (Control part : area.getChildren()) {
            Rectangle bounds = part.getBounds();
            // Every child of the area must end inside the area's height, so none is cut off at the
            // bottom.
            assertTrue(bounds.y + bounds.height <= area.getSize().y, part + " " + bounds + " in " + area.getSize());
        }
        // The label's parent must be exactly as tall as the label needs at its current width, so
        // wrapped text shows in full.
        assertEquals(label.computeSize(label.getSize().x, SWT.DEFAULT).y, label.getParent().getSize().y);
    }

    /**
     * An incremental unit whose options are confirmed with OK between two runs still resumes after
     * the last exported value (its value was kept as text, so the next run exported nothing).
     */
    @Test
    void anIncrementalUnitConfirmedBetweenRunsExportsTheNewDocuments(@TempDir Path dir) throws Exception {
        PaidEditions.set(true);
        try {
            MongoCollection<Document> ticks = ConnectionManager.getInstance().loadConnection(connection.getId(), false)
                    .getDatabase("shop").getCollection("ticks");
            // The first run exports _id 1 and 2. Only _id 3, inserted after it, may appear in the
            // second file.
            ticks.insertMany(List.of(new Document("_id", 1), new Document("_id", 2)));
            ExportUnitPanel panel = openExport(ExportFormat.JSON_MONGOEXPORT, dir, "ticks");
            ExportContext unit = ((List<ExportContext>) panel.viewer.getInput()).get(0);
            // Incremental mode and its field are set on the unit directly, not through the tab.
            unit.setIncremental(true);
            unit.setIncrementalField("_id");
            Path file = dir.resolve("shop.ticks.json");
            run(panel, file);
            ticks.insertOne(new Document("_id", 3));
            // The old file is deleted because run() waits for the file's size to settle, and a
            // leftover file would settle at once.
            Files.delete(file);

            // Timed to fire after the double click below opens the options dialog, and to press
            // its OK.
            display.timerExec(500, () -> List.of(display.getShells()).stream()
                    .filter(shell -> "Incremental execution options".equals(shell.getText())).findFirst()
                    .ifPresent(shell -> ExportUnitPanelTest.button(shell, "OK").notifyListeners(SWT.Selection, null)));
            // The double click on the unit table opens the incremental options that the timer
            // confirms.
            panel.viewer.getTable().notifyListeners(SWT.MouseDoubleClick, new Event());
            run(panel, file);
            // The JSON_MONGOEXPORT format writes one document per line, so the only line is _id 3.
            assertEquals(List.of("{\"_id\": 3}"), Files.readAllLines(file));
        } finally {
            PaidEditions.set(false);
        }
    }

    /**
     * An incremental unit resuming on a field of an embedded document (offered among the detected
     * fields) exports only the documents after the last one of the run before (its last value was
     * never found, so each run exported all).
     */
    @Test
    void anIncrementalUnitOnAnEmbeddedFieldResumesAfterTheLastExportedValue(@TempDir Path dir) throws Exception {
        PaidEditions.set(true);
        try {
            MongoCollection<Document> events = ConnectionManager.getInstance().loadConnection(connection.getId(), false)
                    .getDatabase("shop").getCollection("events");
            // Resumes on meta.ts, a dotted path into the embedded document. The values 10 and 20
            // come first and 30 comes later.
            events.insertMany(List.of(new Document("_id", 1).append("meta", new Document("ts", 10)),
                    new Document("_id", 2).append("meta", new Document("ts", 20))));
            ExportUnitPanel panel = openExport(ExportFormat.JSON_MONGOEXPORT, dir, "events");
            ExportContext unit = ((List<ExportContext>) panel.viewer.getInput()).get(0);
            unit.setIncremental(true);
            unit.setIncrementalField("meta.ts");
            Path file = dir.resolve("shop.events.json");
            run(panel, file);
            events.insertOne(new Document("_id", 3).append("meta", new Document("ts", 30)));
            // Deleted for the same reason as in the test above, so run() waits for the new file.
            Files.delete(file);

            run(panel, file);
            // Only the document with meta.ts 30 comes after the last exported value, 20.
            assertEquals(List.of("{\"_id\": 3, \"meta\": {\"ts\": 30}}"), Files.readAllLines(file));
        } finally {
            PaidEditions.set(false);
        }
    }

    /** Exports the source to CSV with the Run button of the tab the wizard opens; the lines written. */
    private static List<String> exportCsv(Path dir, ExportItem source) throws Exception {
        ExportUnitPanel panel = openExport(source, ExportFormat.CSV, dir);
        ExportContext unit = ((List<ExportContext>) panel.viewer.getInput()).get(0);
        // run() waits until the file has data, and the lines are read only after that.
        run(panel, Paths.get(unit.getTarget().toString()));
        return Files.readAllLines(Paths.get(unit.getTarget().toString()));
    }

    /** A find query's projection, skip and limit reach the exported file (only its filter and sort did). */
    @Test
    void aFindQueryUnitWritesTheFieldsAndPageOfItsQuery(@TempDir Path dir) throws Exception {
        PropertyStore store = PreferencesManager.getInstance().getStore("ExportTab");
        store.storeProperty("defaultPath", dir.toString());
        try {
            // Read as filter, projection, sort, skip 1 and limit 1. Sorted by qty descending the
            // orders are ink (5) then pen (2). Skipping one and keeping one leaves pen, and the
            // projection keeps only item.
            window.openWizard(List.of(new ExportQuerySettings(connection.getId(), "shop", "orders", "{}", "{item: 1, _id: 0}", "{qty: -1}",
                    1, 1, false, null)), ExportFormat.JSON, "CollectionTab", window.getTabManager().getActiveFolder());
        } finally {
            store.storeProperty("defaultPath", null);
        }
        ContainerTabItem[] tabs = window.getTabManager().getAllTabs();
        ExportUnitPanel panel = (ExportUnitPanel) tabs[tabs.length - 1].getControl();
        ExportContext unit = ((List<ExportContext>) panel.viewer.getInput()).get(0);
        panel.viewer.setSelection(new StructuredSelection(unit), true);

        run(panel, Paths.get(unit.getTarget().toString()));
        // Whitespace is collapsed and the spaces inside the braces are dropped, so the file's
        // layout does not matter. Example: {\n "item": "pen"\n} becomes {"item": "pen"}.
        assertEquals("{\"item\": \"pen\"}", Files.readString(Paths.get(unit.getTarget().toString())).replaceAll("\\s+", " ").trim()
                .replace("{ ", "{").replace(" }", "}"));
    }

    /** The preview of a find query unit shows the fields and page of its query, as its file has them (it showed whole documents). */
    @Test
    void aFindQueryUnitsPreviewShowsTheFieldsAndPageOfItsQuery(@TempDir Path dir) {
        ExportUnitPanel panel = openExport(new ExportQuerySettings(connection.getId(), "shop", "orders", "{}", "{item: 1, _id: 0}",
                "{qty: -1}", 1, 1, false, null), ExportFormat.JSON, dir);
        List<String> shown = new ArrayList<>();
        // The preview fills in later, so this polls up to 100 times 100 ms until some StyledText
        // shows an "item" field.
        for (int i = 0; i < 100 && shown.isEmpty(); i++) {
            pump(100);
            ExportUnitPanelTest.find(panel, StyledText.class, new ArrayList<>()).stream().map(StyledText::getText)
                    .filter(text -> text.contains("\"item\"")).forEach(shown::add);
        }
        // Normalised the same way as the file in the test above, so the preview and the file can
        // be compared as equal text.
        assertEquals(List.of("{\"item\": \"pen\"}"), shown.stream().map(text -> text.replaceAll("\\s+", " ").trim()
                .replace("{ ", "{").replace(" }", "}")).toList());
    }

    @Test
    void aJsonUnitWritesTheDialectChosenInItsTab(@TempDir Path dir) throws Exception {
        ExportUnitPanel panel = openExport(ExportFormat.JSON, dir);
        // The JSON: choice is switched off before the mongoexport choice is switched on, each
        // through select() so the tab's listeners run.
        select(ExportUnitPanelTest.button(panel, "JSON:"), false);
        select(ExportUnitPanelTest.button(panel, "JSON - mongoexport (one document per line)"), true);

        run(panel, dir.resolve("shop.orders.json"));
        // mongoexport's JSON: a document per line
        List<String> lines = Files.readAllLines(dir.resolve("shop.orders.json"));
        assertEquals(2, lines.size(), lines.toString());
        // Two orders give two lines. _id is written in extended JSON as {"$oid": ...}, and the
        // line ends with the seeded fields of pen.
        assertTrue(lines.get(0).startsWith("{\"_id\": {\"$oid\": ") && lines.get(0).endsWith("\"item\": \"pen\", \"qty\": 2}"), lines.get(0));
    }

    @Test
    void aCsvUnitWritesTheDelimiterAndHeaderRowChosenInItsTab(@TempDir Path dir) throws Exception {
        ExportUnitPanel panel = openExport(ExportFormat.CSV, dir);
        // The delimiter box is found by its default text, a comma.
        Text delimiter = ExportUnitPanelTest.find(panel, Text.class, new ArrayList<>()).stream().filter(text -> ",".equals(text.getText()))
                .findFirst().orElseThrow();
        delimiter.setText(";");
        // setText produces no key events, so KeyUp is sent by hand for the tab to read the new
        // delimiter.
        delimiter.notifyListeners(SWT.KeyUp, null);
        select(ExportUnitPanelTest.button(panel, "Field names in the first row"), false);

        run(panel, dir.resolve("shop.orders.csv"));
        List<String> lines = Files.readAllLines(dir.resolve("shop.orders.csv"));
        // With the header row switched off, only the two data rows remain, and the first ends
        // ";pen;2".
        assertEquals(2, lines.size(), lines.toString());
        assertTrue(lines.get(0).endsWith(";pen;2"), lines.get(0));
    }

    /** Each element of an array gets its own column. */
    @Test
    void aCsvUnitWritesAColumnForEachElementOfAnArray(@TempDir Path dir) throws Exception {
        // A document with an array is inserted into its own collection so the field scan sees the
        // array.
        ConnectionManager.getInstance().loadConnection(connection.getId(), false).getDatabase("shop").getCollection("tagged")
                .insertOne(new Document("_id", 1).append("tags", List.of("a", "b")));
        ExportUnitPanel panel = openExport(ExportFormat.CSV, dir, "tagged");
        Tree fields = ExportUnitPanelTest.find(panel, Tree.class, new ArrayList<>()).stream()
                .filter(tree -> "Field".equals(tree.getColumn(0).getText())).findFirst().orElseThrow();
        // Waits up to 10 s for the scan to list at least two fields before running.
        for (int i = 0; i < 100 && fields.getItemCount() < 2; i++) {
            pump(100);
        }
        run(panel, dir.resolve("shop.tagged.csv"));
        assertEquals(List.of("_id,tags.0,tags.1", "1,a,b"), Files.readAllLines(dir.resolve("shop.tagged.csv")));
    }

    @Test
    void aCsvUnitsFieldsShowTickedByNameAndAnUntickedOneIsNotWritten(@TempDir Path dir) throws Exception {
        ExportUnitPanel panel = openExport(ExportFormat.CSV, dir);
        Tree fields = ExportUnitPanelTest.find(panel, Tree.class, new ArrayList<>()).stream()
                .filter(tree -> "Field".equals(tree.getColumn(0).getText())).findFirst().orElseThrow();
        // Waits for the three fields _id, item and qty, then pumps another 300 ms so the column
        // widths can settle.
        for (int i = 0; i < 100 && fields.getItemCount() < 3; i++) {
            pump(100);
        }
        pump(300);
        // The GC measures each field name in the tree's font. It is an operating-system resource,
        // so it is disposed in finally.
        GC gc = new GC(fields);
        try {
            for (TreeItem item : fields.getItems()) {
                assertTrue(item.getChecked(), item.getText());
                // Each field must be ticked, and its first column must be at least as wide as its
                // text.
                assertTrue(item.getBounds(0).width >= gc.textExtent(item.getText()).x, item.getText());
            }
        } finally {
            gc.dispose();
        }
        // the user unticks qty: a press on its row, then its check box
        TreeItem qty = fields.getItem(2);
        assertEquals("qty", qty.getText());
        Event press = new Event();
        // A point one pixel into the row at half its height. The assertion proves that the point
        // hits qty before the press is sent.
        press.x = qty.getBounds().x + 1;
        press.y = qty.getBounds().y + qty.getBounds().height / 2;
        assertEquals(qty, fields.getItem(new Point(press.x, press.y)));
        fields.notifyListeners(SWT.MouseDown, press);
        qty.setChecked(false);
        Event tick = new Event();
        tick.item = qty;
        // detail CHECK marks the Selection as a check-box change, as SWT reports a real click on
        // the box.
        tick.detail = SWT.CHECK;
        fields.notifyListeners(SWT.Selection, tick);

        run(panel, dir.resolve("shop.orders.csv"));
        List<String> lines = Files.readAllLines(dir.resolve("shop.orders.csv"));
        // Without qty the header is _id,item and each row ends with the item value.
        assertEquals("_id,item", lines.get(0));
        assertTrue(lines.get(1).endsWith(",pen"), lines.get(1));
    }

    @Test
    void anExcelUnitWritesTheOptionsChosenInItsTab(@TempDir Path dir) throws Exception {
        ExportUnitPanel panel = openExport(ExportFormat.EXCEL, dir);
        // the header font boxes show in full
        Button italic = ExportUnitPanelTest.button(panel, "Italic");
        Rectangle room = italic.getParent().getBounds();
        assertTrue(italic.getBounds().y + italic.getBounds().height <= room.height
                && italic.computeSize(SWT.DEFAULT, SWT.DEFAULT).x <= room.width, room.toString());
        // Switches the workbook format from .xlsx to .xls, then turns the column headers off.
        select(ExportUnitPanelTest.button(panel, ".xlsx"), false);
        select(ExportUnitPanelTest.button(panel, ".xls"), true);
        select(ExportUnitPanelTest.button(panel, "Include column headers"), false);
        // The alignment combo is found by its default text, Left. Because setText sends no event,
        // Selection is sent by hand.
        Combo alignment = ExportUnitPanelTest.find(panel, Combo.class, new ArrayList<>()).stream().filter(combo -> "Left".equals(combo.getText()))
                .findFirst().orElseThrow();
        alignment.setText("Right");
        alignment.notifyListeners(SWT.Selection, null);

        run(panel, dir.resolve("shop.orders.xls"));
        try (Workbook workbook = WorkbookFactory.create(dir.resolve("shop.orders.xls").toFile())) {
            // HSSFWorkbook is the POI type of the .xls format, so this checks the bytes match the
            // chosen format.
            assertTrue(workbook instanceof HSSFWorkbook);
            Row first = workbook.getSheetAt(0).getRow(0);
            // With no header row, row 0 holds pen. Cell 0 is its _id and cell 1 its item, which
            // must be right-aligned.
            assertEquals("pen", first.getCell(1).getStringCellValue());
            assertEquals(HorizontalAlignment.RIGHT, first.getCell(1).getCellStyle().getAlignment());
        }
    }

    /** A database's Excel export in .xls names each collection's file .xls (they were .xls workbooks named .xlsx). */
    @Test
    void anExcelUnitOfADatabaseNamesItsFilesByTheFormatChosenInItsTab(@TempDir Path dir) throws Exception {
        ExportUnitPanel panel = openExport(new DatabaseItem(connection.getId(), "shop"), ExportFormat.EXCEL, dir);
        select(ExportUnitPanelTest.button(panel, ".xlsx"), false);
        select(ExportUnitPanelTest.button(panel, ".xls"), true);

        // A database export writes a folder named after the database, with one file per collection
        // inside it.
        run(panel, dir.resolve("shop").resolve("orders.xls"));
        try (Workbook workbook = WorkbookFactory.create(dir.resolve("shop").resolve("orders.xls").toFile())) {
            assertTrue(workbook instanceof HSSFWorkbook);
        }
    }

    @Test
    void aMongodumpUnitPassesTheOptionsChosenInItsTab(@TempDir Path dir) throws Exception {
        ExportUnitPanel panel = openExport(ExportFormat.MONGODUMP, dir);
        // The gzip option must be enabled for this unit before it can be ticked.
        Button gzip = ExportUnitPanelTest.button(panel, "Enable Compression (--gzip)");
        assertTrue(gzip.isEnabled());
        select(gzip, true);

        // mongodump output lands under a folder named after the unit, as
        // database/collection.bson.gz.
        run(panel, dir.resolve("shop.orders").resolve("shop").resolve("orders.bson.gz"));
        // With compression on, the uncompressed .bson must not be written beside the .gz file.
        assertFalse(Files.exists(dir.resolve("shop.orders").resolve("shop").resolve("orders.bson")));
    }

    /** Sort by Alphabetical, which the combo offers, orders the fields by name (it left them as they were). */
    @Test
    void aCsvUnitsFieldsSortAlphabetically(@TempDir Path dir) throws Exception {
        // Fields inserted as zeta before alpha, so only a real sort puts alpha first.
        ConnectionManager.getInstance().loadConnection(connection.getId(), false).getDatabase("shop").getCollection("notes")
                .insertOne(new Document("_id", 1).append("zeta", 1).append("alpha", 2));
        ExportUnitPanel panel = openExport(ExportFormat.CSV, dir, "notes");
        Tree fields = ExportUnitPanelTest.find(panel, Tree.class, new ArrayList<>()).stream()
                .filter(tree -> "Field".equals(tree.getColumn(0).getText())).findFirst().orElseThrow();
        for (int i = 0; i < 100 && fields.getItemCount() < 3; i++) {
            pump(100);
        }
        // The sort combo is the one that offers Alphabetical. Selecting it in code sends no event,
        // so Selection is sent by hand.
        Combo sort = ExportUnitPanelTest.find(panel, Combo.class, new ArrayList<>()).stream()
                .filter(combo -> combo.indexOf("Alphabetical") >= 0).findFirst().orElseThrow();
        sort.select(sort.indexOf("Alphabetical"));
        sort.notifyListeners(SWT.Selection, null);
        assertEquals(List.of("_id", "alpha", "zeta"), List.of(fields.getItems()).stream().map(TreeItem::getText).toList());
    }

    /** Opens the export of shop.orders in the format with its data masking shown. */
    private static ExportUnitPanel openMaskedExport(ExportFormat format, Path dir) {
        PropertyStore store = PreferencesManager.getInstance().getStore("ExportTab");
        // The masking option is on only while the tab is built, and reset in finally.
        store.storeProperty("showDataMaskingIntegration", "true");
        try {
            ExportUnitPanel panel = openExport(format, dir);
            // a CSV unit's fields come from its scan
            Tree fields = ExportUnitPanelTest.find(panel, Tree.class, new ArrayList<>()).stream()
                    .filter(tree -> "Field".equals(tree.getColumn(0).getText())).findFirst().orElse(null);
            // JSON units have no field tree, so fields is null and the loop is skipped. For CSV it
            // waits for the three scanned fields.
            for (int i = 0; i < 100 && fields != null && fields.getItemCount() < 3; i++) {
                pump(100);
            }
            return panel;
        } finally {
            store.storeProperty("showDataMaskingIntegration", null);
        }
    }

    /** Opens the unit's masking editor, masks the field item there with the method (when it shows) and presses OK. */
    private static void maskInEditor(ExportUnitPanel panel, MaskingMethod method) {
        // The unit's masking settings are captured before the editor opens, so the timer below can
        // edit them.
        MaskingUnit masking = ((List<ExportContext>) panel.viewer.getInput()).get(0).getMaskingConfigs();
        // Scheduled before the toolbar click, so it can act on the editor the click opens. With no
        // config it presses OK without masking anything.
        display.timerExec(500, () -> {
            for (Shell dialog : display.getShells()) {
                if ("Field Masking Editor".equals(dialog.getText())) {
                    if (masking.getConfig() != null) {
                        // Sets the method on the first type entry of the item field only.
                        masking.getConfig().getRoot().getChildren().stream().filter(field -> "item".equals(field.getField().getName()))
                                .forEach(field -> field.getTypes().get(0).setMethod(method));
                    }
                    ExportUnitPanelTest.button(dialog, "OK").notifyListeners(SWT.Selection, null);
                }
            }
        });
        // Throws if the toolbar has no masking editor item, for example when the masking option is
        // off.
        ExportUnitPanelTest.find(panel, ToolBar.class, new ArrayList<>()).stream().flatMap(bar -> List.of(bar.getItems()).stream())
                .filter(item -> "Open field masking editor".equals(item.getText())).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
    }

    /** A JSON unit's masking editor shows the fields of its source (it showed none), and its file has them masked. */
    @Test
    void aJsonUnitWritesTheFieldsMaskedInItsEditor(@TempDir Path dir) throws Exception {
        PaidEditions.set(true);
        try {
            ExportUnitPanel panel = openMaskedExport(ExportFormat.JSON, dir);
            maskInEditor(panel, MaskingMethod.EXCLUDE_FIELD);
            run(panel, dir.resolve("shop.orders.json"));
            String written = Files.readString(dir.resolve("shop.orders.json"));
            // EXCLUDE_FIELD drops item from the JSON, while qty stays as written.
            assertTrue(written.contains("\"qty\": 2") && !written.contains("\"item\""), written);
        } finally {
            PaidEditions.set(false);
        }
    }

    /** Once a field is masked in the editor, the unit's status counts it (it read that none was). */
    @Test
    void theStatusCountsTheFieldsMaskedInTheEditor(@TempDir Path dir) {
        PaidEditions.set(true);
        try {
            ExportUnitPanel panel = openMaskedExport(ExportFormat.CSV, dir);
            maskInEditor(panel, MaskingMethod.MASK_ENTIRE_STRING);
            // Passes when any label in the panel reads the singular count for the one masked
            // field.
            assertTrue(ExportUnitPanelTest.find(panel, Label.class, new ArrayList<>()).stream()
                    .anyMatch(label -> "There is 1 field masked".equals(label.getText())));
        } finally {
            PaidEditions.set(false);
        }
    }

    /** "Shuffle values" in a unit's masking editor moves each value of the field to another document (each one stayed). */
    @Test
    void aCsvUnitWritesTheValuesOfAShuffledFieldShuffled(@TempDir Path dir) throws Exception {
        PaidEditions.set(true);
        try {
            ExportUnitPanel panel = openMaskedExport(ExportFormat.CSV, dir);
            maskInEditor(panel, MaskingMethod.SHUFFLING);
            run(panel, dir.resolve("shop.orders.csv"));
            List<String> lines = Files.readAllLines(dir.resolve("shop.orders.csv"));
            // With two orders, shuffling item swaps its values: pen's row gets ink and ink's row
            // gets pen. qty stays 2 and 5.
            assertTrue(lines.get(1).endsWith(",ink,2") && lines.get(2).endsWith(",pen,5"), lines.toString());
        } finally {
            PaidEditions.set(false);
        }
    }

    /** A collection dropped on the source of a JSON unit in another JSON format becomes its source (it was refused as not compatible). */
    @Test
    void aCollectionDroppedOnAMongoexportUnitBecomesItsSource(@TempDir Path dir) throws Exception {
        // The new collection is inserted, and the connection tree is reloaded so it shows returns.
        ConnectionManager.getInstance().loadConnection(connection.getId(), false).getDatabase("shop").getCollection("returns")
                .insertOne(new Document("_id", 1));
        window.reloadConnections();
        ExportUnitPanel panel = openExport(ExportFormat.JSON, dir);
        select(ExportUnitPanelTest.button(panel, "JSON:"), false);
        select(ExportUnitPanelTest.button(panel, "JSON - mongoexport (one document per line)"), true);
        // the unit's tab is built again when the unit is selected again
        ExportContext unit = ((List<ExportContext>) panel.viewer.getInput()).get(0);
        // Clearing the selection and selecting the unit again makes the panel build the unit's tab
        // again with the changed format.
        panel.viewer.setSelection(StructuredSelection.EMPTY);
        panel.viewer.setSelection(new StructuredSelection(unit), true);

        // shop.returns is dragged from the connection tree and dropped on the unit's source
        Tree tree = window.getConnectionTree().getTree();
        // The server node is the one whose text contains the connection's name.
        TreeItem server = List.of(tree.getItems()).stream().filter(item -> item.getText().contains("export tabs")).findFirst().orElseThrow();
        // Expands the server and then shop so their children exist, and selects returns as the
        // dragged item.
        tree.setSelection(child(expand(tree, child(expand(tree, server), "shop")), "returns"));
        // The tree keeps its DragSource under DND.DRAG_SOURCE_KEY, so its listeners can be called
        // directly.
        DragSource dragSource = (DragSource) tree.getData(DND.DRAG_SOURCE_KEY);
        DragSourceEvent drag = dndEvent(DragSourceEvent.class, tree);
        for (DragSourceListener listener : dragSource.getDragListeners()) {
            // dragStart runs first, as SWT calls it, and then dragSetData, after the text type is
            // chosen, fills drag.data.
            listener.dragStart(drag);
        }
        drag.dataType = TextTransfer.getInstance().getSupportedTypes()[0];
        for (DragSourceListener listener : dragSource.getDragListeners()) {
            listener.dragSetData(drag);
        }
        DragAndDropComposite source = ExportUnitPanelTest.find(panel, DragAndDropComposite.class, new ArrayList<>()).get(0);
        // The drop event carries the same data type and data that the drag produced.
        DropTargetEvent drop = dndEvent(DropTargetEvent.class, source);
        drop.currentDataType = drag.dataType;
        drop.data = drag.data;
        // The drop listeners come from the DropTarget stored under DND.DROP_TARGET_KEY on the
        // source area.
        List<String> prompts = PromptCloser.closeWhile(display, () -> {
            for (DropTargetListener listener : ((DropTarget) source.getData(DND.DROP_TARGET_KEY)).getDropListeners()) {
                listener.drop(drop);
            }
        });

        // No prompt may appear, and the unit's source must now be the dropped collection.
        assertEquals(List.of(), prompts);
        assertEquals("shop.returns", unit.getSource().getDisplayName());
    }

    /** The event SWT hands the drag and drop listeners, for the widget. */
    private static <T> T dndEvent(Class<T> type, Widget widget) throws Exception {
        // DNDEvent is not public in SWT, so it is built through its no-argument constructor made
        // accessible.
        Constructor<?> constructor = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
        constructor.setAccessible(true);
        Event event = (Event) constructor.newInstance();
        event.widget = widget;
        event.display = display;
        // DragSourceEvent and DropTargetEvent each have a public constructor taking a DNDEvent.
        // getDeclaringClass() supplies that parameter type.
        return type.getConstructor(constructor.getDeclaringClass()).newInstance(event);
    }

    private static TreeItem child(TreeItem[] items, String text) {
        // Throws NoSuchElementException when no item has the given text.
        return Arrays.stream(items).filter(item -> text.equals(item.getText())).findFirst().orElseThrow();
    }

    /** Expands the item as a click on its arrow does, and gives its children. */
    private static TreeItem[] expand(Tree tree, TreeItem item) {
        Event event = new Event();
        event.item = item;
        // Expand is sent before setExpanded so listeners can create the children that getItems
        // then returns.
        tree.notifyListeners(SWT.Expand, event);
        item.setExpanded(true);
        return item.getItems();
    }
}
