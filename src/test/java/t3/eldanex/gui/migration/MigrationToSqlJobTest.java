/*
 * Runs the MongoDB-to-SQL migration tab and its parts against an in-memory Mongo server that each
 * test starts on a free port. Tests either open a MigrationToSqlTab2 in a new AppWindow for
 * shop.orders, or build a CollectionMapping from a JSON sample or a CollectionScanner result and
 * give it to a SqlPreviewComposite. Scans, previews and runs complete on the SWT event loop or on
 * other threads, so tests pump the display until a condition holds, within 60 seconds, and then
 * read the script from the first StyledText holding CREATE TABLE or from the output file. Modal
 * dialogs are answered by timers or by PromptCloser while the blocking call runs. Tests that
 * switch on PaidEditions or LicensedEdition switch it back off, and remove any connection they
 * registered, in finally.
 */
package t3.eldanex.gui.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.bson.types.Binary;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.schedule.ui.TaskType;
import app.task.AbstractTask;
import app.task.DisplayNames;
import app.task.MigrationToSqlTask;
import app.utils.LicensedEdition;
import app.utils.PaidEditions;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import app.utils.document.RootNode;
import app.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.mongomappings.CollectionMapping;
import app.utils.sqlexport.mongomappings.ObjectStorageMode;
import app.utils.sqlexport.schema.FieldContainerSchema;
import app.utils.sqlexport.schema.IdSchema;
import app.utils.sqlexport.schema.SchemaField;
import app.veltavio.tosql.SqlType;
import convert.veltavio.SqlFormat;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.format.json.parser.JsonParser;
import stubs.MongoLauncher;
import t3.utils.state.TabContext;

/**
 * Migration from MongoDB to SQL: the tab opens with a unit for the chosen collection (its mapping
 * editor asks for the upgrade in the free edition), and the preview shows the DDL and the INSERT
 * statements of a collection's mapping.
 */
class MigrationToSqlJobTest {

    /**
     * A new in-memory server for each test, shut down after it.
     */
    private MongoServer server;
    /**
     * An open connection to that server. It is not registered with ConnectionManager, so tests
     * that need a registered connection add their own config for the same port.
     */
    private OpenConnection connection;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        // Port 0 binds any free port. The port actually used is read back from getLocalAddress
        // below.
        server.bind("127.0.0.1", 0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        connection = new OpenConnection(config);
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    /**
     * Depth-first search of the control tree for the first StyledText whose text contains CREATE
     * TABLE. It returns null until the preview has generated its script, and the polling loops
     * rely on that null.
     */
    private static String scriptOf(Control control) {
        if (control instanceof StyledText && ((StyledText) control).getText().contains("CREATE TABLE")) {
            return ((StyledText) control).getText();
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                String script = scriptOf(child);
                if (script != null) {
                    return script;
                }
            }
        }
        return null;
    }

    @Test
    void theTabOpensWithAUnitAndItsEditorAsksForTheUpgrade() {
        // Opens the tab without a paid edition switched on. The unit for shop.orders must appear
        // both in the job and as a row of the unit table.
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        ContainerTabItem item = window.getTabManager().addTab(folder, true);
        MigrationToSqlTab2 tab = MigrationToSqlTab2.createFromConnection(folder, item, connection,
                List.of(new Pair<>("shop", "orders")));
        assertEquals(1, tab.job.getUnits().size());
        assertEquals(1, tab.unitViewer.getTable().getItemCount());

        List<String> prompts = new ArrayList<>();
        // Shells that exist before the editor is opened are left alone, so only shells that appear
        // later count as prompts.
        List<Shell> before = List.of(display.getShells());
        // Re-arms itself every 200 ms, because openSelectedUnits blocks while the modal prompt
        // runs its own event loop, and timers still fire inside that loop.
        Runnable closePrompts = new Runnable() {
            public void run() {
                for (Shell prompt : display.getShells()) {
                    if (!before.contains(prompt) && !prompt.isDisposed()) {
                        prompts.add(prompt.getText());
                        prompt.close();
                    }
                }
                display.timerExec(200, this);
            }
        };
        tab.unitViewer.setSelection(new StructuredSelection(tab.job.getUnits().get(0)));
        // The timer is armed before the blocking call. timerExec with -1 cancels it afterwards, so
        // it stops closing shells once this test is over.
        display.timerExec(200, closePrompts);
        tab.openSelectedUnits();
        display.timerExec(-1, closePrompts);
        // Exactly one prompt, with this title, and no editor is kept for the unit.
        assertEquals(List.of("Upgrade to unlock"), prompts);
        assertTrue(tab.editors.isEmpty());
    }

    /**
     * Pumps the display until done holds or 60 seconds pass, sleeping 10 ms whenever no event is
     * waiting. It returns quietly on timeout, so the caller's next assertion is what fails.
     */
    private static void dispatchUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!Display.getDefault().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }

    @Test
    void thePreviewShowsTheTablesAndTheRowsOfTheMapping() throws Exception {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        SqlPreviewComposite preview = new SqlPreviewComposite(shell, SWT.NONE, true, new HashMap<>());
        // The sample is both the schema source and the only preview row.
        RootNode document = new JsonParser().parse("{\"_id\": 1, \"name\": \"Ann\", \"address\": {\"city\": \"Oslo\"}}", false);
        IdSchema type = new IdSchema();
        ((FieldContainerSchema) SchemaField.buildType(null, document, true, true)).getFields().forEach(type::addField);
        CollectionMapping mapping = new CollectionMapping("orders", type, "", 0);
        // The storage mode and the refresh both come before setRootMapping, so the preview builds
        // its script from the finished mapping.
        mapping.setStorageMode(ObjectStorageMode.LINK_OBJECTS_ON_PARENT);
        mapping.refresh();

        preview.setRootMapping(mapping);
        preview.setPreviewRows(List.of(document));
        // The same polling as dispatchUntil, written inline.
        long end = System.currentTimeMillis() + 60000;
        while (scriptOf(preview) == null && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        String script = scriptOf(preview);
        // The shell is disposed before the assertions, so a failing assertion doesn't leave it
        // open.
        shell.dispose();

        // Each assertion passes the script as its message, so a failure prints the generated text.
        assertTrue(script.contains("CREATE TABLE"), script);
        assertTrue(script.contains("orders"), script);
        assertTrue(script.contains("INSERT INTO"), script);
        assertTrue(script.contains("'Ann'"), script);
    }

    /**
     * A SQL type given its own text in Edit SQL types (String as VARCHAR(100)) is the type of the
     * columns of that type in the script, as the preview's table shows it (the script kept the
     * type's default LONGTEXT).
     */
    @Test
    void aSqlTypeGivenItsOwnTextIsTheColumnTypeInTheScript() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        SqlPreviewComposite preview = new SqlPreviewComposite(shell, SWT.NONE, true, new HashMap<>());
        RootNode document = new JsonParser().parse("{\"_id\": 1, \"name\": \"Ann\"}", false);
        IdSchema type = new IdSchema();
        ((FieldContainerSchema) SchemaField.buildType(null, document, true, true)).getFields().forEach(type::addField);
        CollectionMapping mapping = new CollectionMapping("orders", type, "", 0);
        // Sets a custom text on the profile's default binding for SqlType.TEXT before refresh, so
        // the string column name is declared with that text.
        mapping.getScriptSource().getProfile().getDefaultObject(SqlType.TEXT).getObject().setCustomValue("VARCHAR(100)");
        mapping.refresh();
        preview.setRootMapping(mapping);
        preview.setPreviewRows(List.of(document));
        dispatchUntil(() -> scriptOf(preview) != null);
        String script = scriptOf(preview);
        shell.dispose();
        // The backquoted name shows the default format, since no target format is set here.
        assertTrue(script.contains("`name` VARCHAR(100)"), script);
    }

    /**
     * Opens a new AppWindow and a tab in its active folder for shop.orders over the shared
     * connection. The callers dispose the tab or its shell when they are done.
     */
    private MigrationToSqlTab2 openTab() {
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        ContainerTabItem item = window.getTabManager().addTab(folder, true);
        return MigrationToSqlTab2.createFromConnection(folder, item, connection, List.of(new Pair<>("shop", "orders")));
    }

    /**
     * Depth-first search for the first Text control whose content equals text exactly, or null if
     * there is none.
     */
    private static Text textOf(Control control, String text) {
        if (control instanceof Text && ((Text) control).getText().equals(text)) {
            return (Text) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Text found = textOf(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The SQL format of the job's target (which a PostgreSQL target connection sets) reaches every
     * unit, also one whose mapping editor was never opened.
     */
    @Test
    void everyUnitIsWrittenInTheFormatOfTheTarget() {
        MigrationToSqlTab2 tab = openTab();
        ExportUnit unit = tab.job.getUnits().get(0);
        // The mapping is set by hand before the format changes, so the check covers a mapping that
        // no editor has touched.
        unit.setMapping(new CollectionMapping("orders", new IdSchema(), "", 0));
        tab.job.setTargetFormat(SqlFormat.POSTGRE);
        // The format is read from the unit's own mapping profile, not from the job.
        assertEquals(SqlFormat.POSTGRE, unit.getMapping().getScriptSource().getProfile().getSqlFormat());
        tab.dispose();
    }

    /**
     * Edit SQL types of the tab's toolbar opens the SQL type dialog with its toolbar and table whole
     * within the window (they lay beyond the area's fixed 520 px, "Reset to default SQL type" cut at
     * the right); the area's -1 margin lets them overhang the area itself by a pixel.
     */
    @Test
    void theSqlTypesDialogShowsItsToolbarAndTableWhole() {
        MigrationToSqlTab2 tab = openTab();
        // Gives the unit a mapping before the toolbar item is pressed.
        tab.job.getUnits().get(0).setMapping(new CollectionMapping("orders", new IdSchema(), "", 0));
        Display display = Display.getDefault();
        List<Shell> before = List.of(display.getShells());
        List<String> seen = new ArrayList<>();
        // On each tick, records the title of each newly shown dialog, plus any of the two controls
        // whose bounds reach outside the dialog's client area. The union equals the client area
        // only if the bounds lie wholly inside it: with a client area of 0,0,600,400 and bounds of
        // 0,0,610,30, the union is 610 wide and the control is recorded.
        Runnable readDialog = new Runnable() {
            public void run() {
                for (Shell dialog : display.getShells()) {
                    if (!dialog.isDisposed() && !before.contains(dialog) && dialog.isVisible()) {
                        seen.add(dialog.getText());
                        // The shell's data holds the SqlTypesDialog, which gives the test its type
                        // table.
                        Table types = ((SqlTypesDialog) dialog.getData()).typeViewer.getTable();
                        // The control checked for the toolbar is the ToolBar that holds the Add
                        // custom SQL type item.
                        for (Control control : List.of(toolItem(dialog, "Add custom SQL type").getParent(), types)) {
                            // A control's bounds are relative to its parent, so they are mapped
                            // into the dialog's coordinates before the comparison.
                            Rectangle bounds = display.map(control.getParent(), dialog, control.getBounds());
                            if (!dialog.getClientArea().union(bounds).equals(dialog.getClientArea())) {
                                seen.add(control + " " + bounds + " in " + dialog.getClientArea());
                            }
                        }
                        dialog.close();
                    }
                }
                display.timerExec(200, this);
            }
        };
        display.timerExec(200, readDialog);
        // Notifying Selection runs the item's handler directly. The dialog opens modally inside
        // this call, and the timer reads it and closes it.
        toolItem(tab, "Edit SQL types").notifyListeners(SWT.Selection, new Event());
        display.timerExec(-1, readDialog);
        tab.getShell().dispose();
        // Exactly one entry means one dialog was seen and neither control reached outside its
        // client area.
        assertEquals(List.of("Edit SQL types"), seen);
    }

    /**
     * Depth-first search through every ToolBar for the first item with exactly this text, or null
     * if there is none.
     */
    private static ToolItem toolItem(Control control, String text) {
        if (control instanceof ToolBar) {
            return Arrays.stream(((ToolBar) control).getItems()).filter(item -> text.equals(item.getText())).findFirst().orElse(null);
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                ToolItem found = toolItem(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Migrate to SQL with a collection selected in the tree opens the tab with a unit for that
     * collection, scanned into a mapping as a unit added later is (the tab's units had none).
     */
    @Test
    void theCollectionSelectedInTheTreeIsScannedIntoAMapping() throws Exception {
        MongoServer standIn = MongoLauncher.start(0);
        // connections left open by other tests stay out of the tree, where "Shop server" is looked for
        ConnectionManager.getInstance().getOpenConnections().forEach(OpenConnection::close);
        Connection2 config = new Connection2();
        config.setName("Shop server");
        config.setHostAndPort("127.0.0.1", String.valueOf(standIn.getLocalAddress().getPort()));
        // Storing the config in the connection manager lets the window's tree list it after
        // reloadConnections.
        ConnectionManager.getInstance().getConnections().put(config);
        // One document with a name field, which the scan must later find.
        ConnectionManager.getInstance().loadConnection(config.getId(), false).getDatabase("shop").getCollection("orders")
                .insertOne(new Document("name", "Ann"));
        // grant unlocks the licensed features for this test, and revoke in finally takes them back
        // for later tests.
        LicensedEdition.grant();
        try {
            AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
            window.reloadConnections();
            Tree tree = window.getConnectionTree().getTree();
            // Walks from the server to the database to the collection by label, expanding each
            // level so that its children are loaded.
            tree.setSelection(child(child(child(tree.getItems(), "Shop server").getItems(), "shop").getItems(), "orders"));
            // Prompts raised while openTask runs are closed. The new tab is then the selection of
            // the active folder.
            PromptCloser.closeWhile(Display.getDefault(), () -> window.openTask(TaskType.MIGRATION_TO_SQL));
            MigrationToSqlTab2 tab = (MigrationToSqlTab2) window.getTabManager().getActiveFolder().getSelection().getControl();
            assertEquals("orders", tab.job.getUnits().get(0).getCollection());
            // The scan fills in the unit's mapping later, on the event loop, so the test pumps
            // until it appears.
            dispatchUntil(() -> tab.job.getUnits().get(0).getMapping() != null);
            assertTrue(((FieldContainerSchema) tab.job.getUnits().get(0).getMapping().getCollection().getType()).getFields().stream().anyMatch(field -> "name".equals(field.getName())));
            window.getShell().dispose();
        } finally {
            LicensedEdition.revoke();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            standIn.shutdown();
        }
    }

    /** The child item with the text, its children read as a click on its arrow reads them. */
    private static TreeItem child(TreeItem[] items, String text) {
        // orElseThrow fails the test at once if no item has this label.
        TreeItem item = Arrays.stream(items).filter(candidate -> text.equals(candidate.getText())).findFirst().orElseThrow();
        Event expand = new Event();
        expand.item = item;
        // The Expand event lets the tree's listener load the children. setExpanded alone sends no
        // event.
        item.getParent().notifyListeners(SWT.Expand, expand);
        item.setExpanded(true);
        return item;
    }

    /** A scanned array of strings becomes a table with a row for each string. */
    @Test
    void theStringsOfAnArrayBecomeRowsOfItsTable() throws Exception {
        // One document whose tags array holds two strings.
        connection.getDatabase("shop").getCollection("people").insertOne(new Document("name", "Ann").append("tags", List.of("red", "blue")));
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        List<Object> scan = new ArrayList<>();
        // The callback fills scan with the schema and then the documents, so an empty list means
        // the scan is still running.
        new CollectionScanner(shell).scanCollection(connection, "shop", "people", 50, (schema, documents) -> {
            scan.add(schema);
            scan.add(documents);
        });
        long end = System.currentTimeMillis() + 60000;
        while (scan.isEmpty() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        // scan.get(0) is the collection's schema field, and its type is the IdSchema the mapping
        // is built on.
        CollectionMapping mapping = new CollectionMapping("people", (IdSchema) ((SchemaField) scan.get(0)).getType(), "", 0);
        mapping.setStorageMode(ObjectStorageMode.LINK_OBJECTS_ON_PARENT);
        mapping.refresh();
        SqlPreviewComposite preview = new SqlPreviewComposite(shell, SWT.NONE, true, new HashMap<>());
        preview.setRootMapping(mapping);
        preview.setPreviewRows((List<?>) scan.get(1));
        // Reuses the deadline set before the scan, so the scan and the preview share one 60 second
        // limit. The loop also waits past a script that holds only DDL, until INSERT appears.
        while ((scriptOf(preview) == null || !scriptOf(preview).contains("INSERT")) && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        String script = scriptOf(preview);
        shell.dispose();
        // The row for each string goes to a child table named after the collection and the field.
        assertTrue(script.contains("INSERT INTO `people_tags`") && script.contains("'red'") && script.contains("'blue'"), script);
    }

    /** A string field that is null in one document is written as the strings, not as JSON text. */
    @Test
    void aStringFieldThatIsSometimesNullIsWrittenAsStrings() throws Exception {
        // Three documents, the last with a null email.
        connection.getDatabase("shop").getCollection("people").insertMany(List.of(new Document("email", "ann@example.com"),
                new Document("email", "bob@example.com"), new Document("email", null)));
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        List<Object> scan = new ArrayList<>();
        new CollectionScanner(shell).scanCollection(connection, "shop", "people", 50, (schema, documents) -> {
            scan.add(schema);
            scan.add(documents);
        });
        dispatchUntil(() -> !scan.isEmpty());
        CollectionMapping mapping = new CollectionMapping("people", (IdSchema) ((SchemaField) scan.get(0)).getType(), "", 0);
        mapping.refresh();
        SqlPreviewComposite preview = new SqlPreviewComposite(shell, SWT.NONE, true, new HashMap<>());
        preview.setRootMapping(mapping);
        preview.setPreviewRows((List<?>) scan.get(1));
        // Waits for INSERT, not just for non-null, because scriptOf returns as soon as the CREATE
        // TABLE text exists.
        dispatchUntil(() -> scriptOf(preview) != null && scriptOf(preview).contains("INSERT"));
        String script = scriptOf(preview);
        shell.dispose();
        assertTrue(script.contains("'ann@example.com'") && script.contains("'bob@example.com'"), script);
    }

    /** A sub-document field that is null in an earlier document is scanned as the sub-document, not as mixed. */
    @Test
    void aSubDocumentThatIsNullInAnEarlierDocumentKeepsItsFields() throws Exception {
        // The null address comes first, so the scan has to learn the sub-document's fields from a
        // later document.
        connection.getDatabase("shop").getCollection("people").insertMany(List.of(new Document("_id", 1).append("address", null),
                new Document("_id", 2).append("address", new Document("city", "Oslo"))));
        Shell shell = new Shell(Display.getDefault());
        List<Object> scan = new ArrayList<>();
        // Only the schema is kept, and the callback ignores the documents.
        new CollectionScanner(shell).scanCollection(connection, "shop", "people", 50, (schema, documents) -> scan.add(schema));
        dispatchUntil(() -> !scan.isEmpty());
        shell.dispose();
        // Field 1 follows _id and is address.
        SchemaField address = ((IdSchema) ((SchemaField) scan.get(0)).getType()).getFields().get(1);
        // assertInstanceOf checks the type and returns the cast value, so the sub-document's first
        // field is read in one expression.
        assertEquals("city", assertInstanceOf(FieldContainerSchema.class, address.getType()).getFields().get(0).getName());
    }

    /** Clearing the target directory leaves the job without a target, which stops its run. */
    @Test
    void aRunWithoutTargetIsStopped() {
        MigrationToSqlTab2 tab = openTab();
        // A freshly opened tab validates all its units with no messages.
        assertTrue(tab.job.validate(connection, tab.job.getAllUnits()).isEmpty());
        // The field that shows the target directory is found by its text. Clearing it must reach
        // the job, as the next validation shows.
        textOf(tab, tab.job.getTargetDirectory()).setText("");
        assertEquals(List.of("No target directory"),
                tab.job.validate(connection, tab.job.getAllUnits()).stream().map(message -> message.title).collect(Collectors.toList()));
        tab.dispose();
    }

    /**
     * A unit's mapping editor, on a PostgreSQL job: its preview and its run are in PostgreSQL (the
     * rescanned mapping kept the format), and the preview shows the documents' _id values.
     */
    @Test
    void theMappingEditorsPreviewAndRunFollowTheJobsFormat(@TempDir Path dir) throws Exception {
        // The document's own _id of 7 lets the preview be checked for _id values beside the
        // generated ID column.
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 7).append("name", "Ann"));
        // A registered config for the same server. It is loaded into the tab's connection source,
        // so the job is reloaded from a connection that ConnectionManager knows.
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        PaidEditions.set(true);
        try {
            MigrationToSqlTab2 tab = openTab();
            tab.connectionSource.setConnection(ConnectionManager.getInstance().loadConnection(config.getId(), false));
            tab.reloadJob();
            // The format is set after reloadJob and before the editor opens.
            tab.job.setTargetFormat(SqlFormat.POSTGRE);
            tab.job.setOutputDirectory(dir.toString());
            tab.unitViewer.setSelection(new StructuredSelection(tab.job.getUnits().get(0)));
            tab.openSelectedUnits();
            // The one editor that was opened is taken from the editors map.
            MigrationMappingEditor editor = tab.editors.values().iterator().next();
            dispatchUntil(() -> scriptOf(editor) != null && scriptOf(editor).contains("INSERT INTO \"orders\""));
            // Double-quoted names mark PostgreSQL. The generated ID column holds 1 for the only
            // row, and _id keeps the document's 7.
            assertTrue(scriptOf(editor).contains("INSERT INTO \"orders\" (\"ID\", \"_id\", \"name\") VALUES (1, 7, 'Ann')"), scriptOf(editor));
            editor.startExport();
            // The run writes to the output directory, in a file named after the database and the
            // collection.
            Path file = dir.resolve("shop_orders.sql");
            dispatchUntil(() -> file.toFile().length() > 0);
            assertTrue(Files.readString(file).contains("INSERT INTO \"orders\" (\"ID\", \"_id\", \"name\") VALUES (1, 7, 'Ann')"), Files.readString(file));
            tab.dispose();
        } finally {
            PaidEditions.set(false);
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
        }
    }

    /**
     * New mapping in the mapping editor of a PostgreSQL job: the new mapping is written in
     * PostgreSQL (its preview and run were in MySQL, which a PostgreSQL server refuses).
     */
    @Test
    void aNewMappingInTheEditorKeepsTheJobsFormat() throws Exception {
        // No registered connection here: the shared connection is set directly as the source.
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 7).append("name", "Ann"));
        PaidEditions.set(true);
        try {
            MigrationToSqlTab2 tab = openTab();
            tab.connectionSource.setConnection(connection);
            tab.reloadJob();
            tab.job.setTargetFormat(SqlFormat.POSTGRE);
            tab.unitViewer.setSelection(new StructuredSelection(tab.job.getUnits().get(0)));
            tab.openSelectedUnits();
            MigrationMappingEditor editor = tab.editors.values().iterator().next();
            Display display = Display.getDefault();
            // onNewMapping blocks while its dialog is open, so a one-shot timer presses the
            // default button of the New mapping dialog after 500 ms.
            display.timerExec(500, () -> Arrays.stream(display.getShells()).filter(shell -> "New mapping".equals(shell.getText()))
                    .forEach(shell -> shell.getDefaultButton().notifyListeners(SWT.Selection, new Event())));
            editor.onNewMapping();
            // The unit now holds the new mapping, and its profile must still carry the job's
            // format.
            assertEquals(SqlFormat.POSTGRE, tab.job.getUnits().get(0).getMapping().getScriptSource().getProfile().getSqlFormat());
            tab.dispose();
        } finally {
            PaidEditions.set(false);
        }
    }

    /**
     * Revert of the mapping editor after its run to a directory writes the script that drops the
     * run's table (the script's thread cast each statement to a fragment and failed: the file stayed
     * empty and nothing was said).
     */
    @Test
    void theEditorsRevertWritesTheScriptThatDropsTheTable(@TempDir Path dir) throws Exception {
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 7).append("name", "Ann"));
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        PaidEditions.set(true);
        try {
            MigrationToSqlTab2 tab = openTab();
            tab.connectionSource.setConnection(ConnectionManager.getInstance().loadConnection(config.getId(), false));
            tab.reloadJob();
            tab.job.setOutputDirectory(dir.toString());
            tab.unitViewer.setSelection(new StructuredSelection(tab.job.getUnits().get(0)));
            tab.openSelectedUnits();
            MigrationMappingEditor editor = tab.editors.values().iterator().next();
            ToolItem run = toolItem(editor, "");
            // The revert item is found by its tooltip among the items of the toolbar that holds
            // the run item.
            ToolItem revert = Arrays.stream(run.getParent().getItems())
                    .filter(item -> "Revert most recent monitored export".equals(item.getToolTipText())).findFirst().orElseThrow();
            editor.startExport();
            // Revert becomes enabled once the export has run.
            dispatchUntil(revert::isEnabled);
            Path script = dir.resolve("shop_orders_revert.sql");
            // closeWhile closes the prompts raised while the runnable runs and returns their
            // titles in order.
            List<String> prompts = PromptCloser.closeWhile(Display.getDefault(), () -> {
                revert.notifyListeners(SWT.Selection, new Event());
                try {
                    dispatchUntil(() -> readString(script).contains("DROP TABLE"));
                } catch (InterruptedException e) {
                    // dispatchUntil throws InterruptedException, which a Runnable can't, so it is
                    // rethrown unchecked.
                    throw new IllegalStateException(e);
                }
                // the script is on disk once its stream is closed, after its message was queued
                while (Display.getDefault().readAndDispatch()) {
                }
            });
            // The revert script drops the run's table with IF EXISTS, in the default backquoted
            // form.
            assertTrue(readString(script).contains("DROP TABLE IF EXISTS `orders`"), readString(script));
            assertEquals(List.of("Writing Revert Export Script Finished"), prompts);
            tab.dispose();
        } finally {
            PaidEditions.set(false);
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
        }
    }

    /**
     * Run migration of the tab writes a binary field as the literal of its bytes (the run cast the
     * driver's Binary to bytes and failed the unit).
     */
    @Test
    void aBinaryFieldIsWrittenAsItsBytes(@TempDir Path dir) throws Exception {
        // Three bytes stored as a BSON Binary.
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 7).append("photo", new Binary(new byte[] {0, (byte) 255, 16})));
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        PaidEditions.set(true);
        try {
            MigrationToSqlTab2 tab = openTab();
            tab.connectionSource.setConnection(ConnectionManager.getInstance().loadConnection(config.getId(), false));
            tab.reloadJob();
            // The run starts only after the rescan has given the unit a mapping.
            dispatchUntil(() -> tab.job.getUnits().get(0).getMapping() != null);
            tab.job.setOutputDirectory(dir.toString());
            // Run migration is pressed through its toolbar item, and prompts raised during the
            // call are closed.
            PromptCloser.closeWhile(Display.getDefault(), () -> toolItem(tab, "Run migration").notifyListeners(SWT.Selection, new Event()));
            Path file = dir.resolve("shop_orders.sql");
            // Waits for the file to exist and to hold an INSERT.
            dispatchUntil(() -> file.toFile().exists() && readString(file).contains("INSERT INTO"));
            // Lowercasing makes the check for the bytes' hex digits pass in either case.
            assertTrue(readString(file).toLowerCase().contains("00ff10"), readString(file));
            tab.getShell().dispose();
        } finally {
            PaidEditions.set(false);
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
        }
    }

    /**
     * Run migration of a unit whose Drop Table Mode reads "Do not drop" writes no DROP TABLE (the
     * run dropped every table of the unit first, whatever its mode, and so the rows of a table
     * already there).
     */
    @Test
    void aUnitSetNotToDropItsTableRunsWithoutDroppingIt(@TempDir Path dir) throws Exception {
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 7).append("name", "Ann"));
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        PaidEditions.set(true);
        try {
            MigrationToSqlTab2 tab = openTab();
            tab.connectionSource.setConnection(ConnectionManager.getInstance().loadConnection(config.getId(), false));
            tab.reloadJob();
            dispatchUntil(() -> tab.job.getUnits().get(0).getMapping() != null);
            // Column 4 of the unit table is the drop mode, read as the tab opened it and not set
            // by the test.
            assertEquals("Do not drop", tab.unitViewer.getTable().getItem(0).getText(4));
            tab.job.setOutputDirectory(dir.toString());
            PromptCloser.closeWhile(Display.getDefault(), () -> toolItem(tab, "Run migration").notifyListeners(SWT.Selection, new Event()));
            Path file = dir.resolve("shop_orders.sql");
            dispatchUntil(() -> readString(file).contains("INSERT INTO"));
            // The table must still be created while no DROP TABLE appears anywhere.
            assertTrue(readString(file).contains("CREATE TABLE `orders`") && !readString(file).contains("DROP TABLE"), readString(file));
            tab.getShell().dispose();
        } finally {
            PaidEditions.set(false);
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
        }
    }

    /**
     * The first run of a unit configured to run incrementally creates its table before the inserts
     * (the scan of the unit had recorded an operation, so the run took itself for a later one and
     * wrote the inserts alone).
     */
    @Test
    void theFirstIncrementalRunCreatesTheTable(@TempDir Path dir) throws Exception {
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 7).append("n", 1));
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        PaidEditions.set(true);
        try {
            MigrationToSqlTab2 tab = openTab();
            tab.connectionSource.setConnection(ConnectionManager.getInstance().loadConnection(config.getId(), false));
            tab.reloadJob();
            dispatchUntil(() -> tab.job.getUnits().get(0).getMapping() != null);
            tab.job.setOutputDirectory(dir.toString());
            // The job is made incremental and the unit enabled with n as its resume field, so this
            // run is the unit's first incremental one.
            tab.job.setIncremental(true);
            tab.job.getUnits().get(0).setEnabledState(true);
            tab.job.getUnits().get(0).setResumeField("n");
            PromptCloser.closeWhile(Display.getDefault(), () -> toolItem(tab, "Run migration").notifyListeners(SWT.Selection, new Event()));
            Path file = dir.resolve("shop_orders.sql");
            dispatchUntil(() -> readString(file).contains("INSERT INTO"));
            assertTrue(readString(file).contains("CREATE TABLE `orders`"), readString(file));
            tab.getShell().dispose();
        } finally {
            PaidEditions.set(false);
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
        }
    }

    /**
     * Returns no text instead of throwing, so the polling lambdas, which can't throw IOException,
     * can call it before the file exists.
     */
    private static String readString(Path file) {
        try {
            return Files.readString(file);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * A saved task opened from the task list shows its unit with the table of its mapping and
     * checked, as saved (the copy of the job lost the table: the Mapping column failed).
     */
    @Test
    void aSavedTaskOpensWithItsUnitsMappingAndCheck() throws Exception {
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("name", "Ann"));
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        PaidEditions.set(true);
        try {
            AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
            ContainerTabFolder folder = window.getTabManager().getActiveFolder();
            MigrationToSqlTab2 tab = MigrationToSqlTab2.createFromConnection(folder, window.getTabManager().addTab(folder, true),
                    connection, List.of(new Pair<>("shop", "orders")));
            tab.connectionSource.setConnection(ConnectionManager.getInstance().loadConnection(config.getId(), false));
            tab.reloadJob();
            // The task is built from a copy of the job, so the assertions check what the copy
            // carries.
            PromptCloser.closeWhile(Display.getDefault(),
                    () -> MigrationToSqlTask.create("Orders to SQL", tab.job.copy()).open(window.getTabManager()));
            // open puts the task's tab in the folder and selects it.
            MigrationToSqlTab2 opened = (MigrationToSqlTab2) folder.getSelection().getControl();
            // Column 3 is the Mapping column, showing the table of the unit's mapping.
            assertEquals("exports table 'orders'", opened.unitViewer.getTable().getItem(0).getText(3));
            assertTrue(opened.unitViewer.getTable().getItem(0).getChecked());
            window.getShell().dispose();
        } finally {
            PaidEditions.set(false);
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
        }
    }
    /**
     * Save selected as task in the tab of a saved task: the new task's runs are named after it (its
     * job kept the tab's job id, so they read the name of the tab's task).
     */
    @Test
    void aTaskSavedFromTheSelectedUnitsRunsUnderItsOwnName() throws Exception {
        // Saved tasks go to a new temporary data directory.
        System.setProperty("app.dataDir", Files.createTempDirectory("tasks").toString());
        PaidEditions.set(true);
        Display display = Display.getDefault();
        Runnable confirm = new Runnable() { // OK in the name dialogs and in the saved dialogs
            public void run() {
                // Presses the default button of each shell that has a parent shell and a default
                // button, so top-level shells are skipped.
                Arrays.stream(display.getShells()).filter(shell -> shell.getParent() != null && shell.getDefaultButton() != null)
                        .forEach(shell -> shell.getDefaultButton().notifyListeners(SWT.Selection, new Event()));
                display.timerExec(200, this);
            }
        };
        try {
            MigrationToSqlTab2 tab = openTab();
            tab.connectionSource.setConnection(connection);
            display.timerExec(200, confirm);
            // The dialogs that performTaskAction opens are confirmed by the timer.
            tab.task.performTaskAction();
            tab.unitViewer.setSelection(new StructuredSelection(tab.job.getUnits().get(0)));
            // copySelected saves the selected unit as a new task, which is read back as the last
            // child of the task list's root.
            tab.task.copySelected();
            List<AbstractTask> saved = DisplayNames.getInstance().getChildren(null);
            MigrationToSqlTask copy = (MigrationToSqlTask) saved.get(saved.size() - 1);
            DisplayNames.getInstance().rename(copy, "Orders part");

            // The name is looked up by the copy's own job id, which must now resolve to the new
            // name.
            assertEquals("Orders part", DisplayNames.getInstance().getName(copy.getJob().getId()));
            tab.dispose();
        } finally {
            // Cancelling the timer in finally stops it pressing buttons once this test is over.
            display.timerExec(-1, confirm);
            PaidEditions.set(false);
        }
    }
}
