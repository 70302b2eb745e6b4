package t3.utils.export.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.schedule.ui.TaskType;
import app.task.CsvImportTask;
import app.utils.AppInfo;
import app.utils.CommandLineOption;
import app.utils.PaidEditions;
import app.utils.pagedtable.TableColumnViewer;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.export.ExportFieldType;
import t3.utils.export.ImportJob;
import t3.utils.export.importunit.CsvImportUnit;
import t3.utils.export.sqlimport.SqlImportTab2;
import t3.utils.state.TabContext;
import t3.utils.stream.CommandBuilder;
import t3.utils.transfer.documents.readers.FileDocumentReader;

/**
 * The imports open from the new-task entry of the main window as tabs of their kind; in the free
 * edition a locked kind answers with the upgrade prompt and opens no tab. The toolbar's Import
 * offers them all; a CSV import reads the file typed into its tab.
 */
class ImportTabsJobTest {

    private static Display display;
    private static AppWindow window;
    private final List<String> closed = new ArrayList<>();

    @BeforeAll
    static void open() {
        display = Display.getDefault();
        window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.open();
    }

    @AfterAll
    static void close() {
        window.getShell().dispose();
    }

    /** Runs the action while a timer closes every dialog it opens, keeping their titles. */
    private void runClosingDialogs(Runnable action) {
        Runnable[] closer = new Runnable[1];
        closer[0] = () -> {
            for (Shell shell : display.getShells()) {
                if (shell != window.getShell() && shell.isVisible()) {
                    closed.add(shell.getText());
                    shell.close();
                }
            }
            display.timerExec(300, closer[0]);
        };
        display.timerExec(300, closer[0]);
        try {
            action.run();
            while (display.readAndDispatch()) {
            }
        } finally {
            display.timerExec(-1, closer[0]);
        }
    }

    private Control openTab(TaskType type) {
        int before = window.getTabManager().getAllTabs().length;
        closed.clear();
        runClosingDialogs(() -> window.openTask(type));
        ContainerTabItem[] tabs = window.getTabManager().getAllTabs();
        if (!AppInfo.hasFeature(type.getAppFeature())) {
            assertEquals(List.of("Upgrade to unlock"), closed, type.name());
            assertEquals(before, tabs.length, type.name());
            return null;
        }
        assertEquals(before + 1, tabs.length, type.name());
        return tabs[tabs.length - 1].getControl();
    }

    @Test
    void eachImportOpensItsTabOrTheUpgradePrompt() {
        Object[][] kinds = {
                {TaskType.JSON_IMPORT, JsonImportTab.class},
                {TaskType.CSV_IMPORT, CsvImportTab.class},
                {TaskType.COLLECTION_IMPORT, CollectionImportTab.class},
                {TaskType.SQL_IMPORT, SqlImportTab2.class},
                {TaskType.BSON_FOLDER_IMPORT, BsonFolderImportTab.class},
                {TaskType.BSON_ARCHIVE_IMPORT, BsonArchiveImportTab.class}};
        for (Object[] kind : kinds) {
            Control tab = openTab((TaskType) kind[0]);
            assertTrue(tab == null || ((Class<?>) kind[1]).isInstance(tab), kind[0] + " opened " + tab);
        }
    }

    /**
     * What the new-task entry builds once the licence allows an import: its empty tab, which sits
     * in its tab item before it writes its title there.
     */
    @Test
    void importTabsBuildEmptyForANewTask() {
        int before = window.getTabManager().getAllTabs().length;
        List<Control> tabs = List.of(
                JsonImportTab.create(folder(), newTab(), null, null, null),
                CsvImportTab.createForTarget(folder(), newTab(), null, null, null, null),
                CollectionImportTab.fromCollection(folder(), newTab(), null, null, null),
                SqlImportTab2.create(folder(), newTab(), null, null, null),
                BsonFolderImportTab.createTab(folder(), newTab(), null, null, null),
                BsonArchiveImportTab.create(folder(), newTab(), null, null));
        ContainerTabItem[] all = window.getTabManager().getAllTabs();
        assertEquals(before + tabs.size(), all.length);
        for (int i = 0; i < tabs.size(); i++) {
            assertEquals(tabs.get(i), all[before + i].getControl());
        }
    }

    /** The toolbar's Import offers every kind of import, the mongodump folder and archive too. */
    @Test
    void theToolbarsImportOffersEveryImport() {
        List<Menu> shown = new ArrayList<>();
        Listener onShow = event -> {
            if (event.widget instanceof Menu) {
                shown.add((Menu) event.widget);
            }
        };
        display.addFilter(SWT.Show, onShow);
        try {
            ToolItem importItem = toolItem(window.getShell(), "Import");
            Event event = new Event();
            event.widget = importItem;
            importItem.notifyListeners(SWT.Selection, event);
            while (display.readAndDispatch()) {
            }
        } finally {
            display.removeFilter(SWT.Show, onShow);
        }
        Menu menu = shown.get(0);
        assertEquals(List.of("JSON Import", "CSV Import", "SQL Import", "Collection Import",
                "BSON Import - mongodump folder", "BSON Import - mongodump archive"),
                Arrays.stream(menu.getItems()).map(MenuItem::getText).collect(Collectors.toList()));
        menu.dispose();
    }

    /**
     * A CSV import takes the File source while its path is still empty, then reads the file typed
     * in, and reads it again with the delimiter chosen after that.
     */
    @Test
    void csvImportReadsTheFileTypedInAgainWithANewDelimiter(@TempDir Path dir) throws IOException {
        CsvImportTab tab = CsvImportTab.createForTarget(folder(), newTab(), null, null, null, null);
        Button file = find(tab, Button.class, "File");
        file.setSelection(true);
        file.notifyListeners(SWT.Selection, new Event());

        Path csv = Files.writeString(dir.resolve("people.csv"), "name;age\nAnn;30\n");
        Text path = find(tab, Text.class, "Select file");
        path.setText(csv.toString());
        Event enter = new Event();
        enter.keyCode = SWT.CR;
        path.notifyListeners(SWT.KeyDown, enter);
        assertEquals(List.of("name;age"), tab.csvOptions.headers);

        tab.delimiterCombo.select(tab.delimiterCombo.indexOf("Semicolon (;)"));
        tab.delimiterCombo.notifyListeners(SWT.Selection, new Event());
        assertEquals(List.of("name", "age"), tab.csvOptions.headers);
        assertEquals(List.of("name", "age"), tab.csvOptions.targetFieldNames);
    }

    /**
     * A CSV import offers the slash as its delimiter, and a task saved with it reopens with it chosen
     * (the combo offered no slash, and a saved slash reopened with the combo empty).
     */
    @Test
    void csvImportTakesTheSlashAndATaskSavedWithItReopensWithIt() {
        PaidEditions.set(true);
        try {
            CsvImportTab tab = CsvImportTab.createForTarget(folder(), newTab(), null, null, null, null);
            tab.delimiterCombo.select(tab.delimiterCombo.indexOf("Slash (/)"));
            tab.delimiterCombo.notifyListeners(SWT.Selection, new Event());
            assertEquals('/', tab.csvOptions.delimiter);

            new CsvImportTask("Dated", new ImportJob(List.of(tab.currentJobConfig()))).open(window.getTabManager());
            CsvImportTab reopened = (CsvImportTab) window.getTabManager().getActiveTabItem().getControl();
            assertEquals("Slash (/)", reopened.delimiterCombo.getText());
        } finally {
            PaidEditions.set(false);
        }
    }

    /** A CSV import reads a column of zip codes with a leading zero as text, so the zero is imported. */
    @Test
    void csvImportReadsZipCodesWithALeadingZeroAsText(@TempDir Path dir) throws IOException {
        CsvImportTab tab = CsvImportTab.createForTarget(folder(), newTab(), null, null, null, null);
        Button file = find(tab, Button.class, "File");
        file.setSelection(true);
        file.notifyListeners(SWT.Selection, new Event());
        Text path = find(tab, Text.class, "Select file");
        path.setText(Files.writeString(dir.resolve("zips.csv"), "age,zip\n30,0150\n41,2000\n").toString());
        Event enter = new Event();
        enter.keyCode = SWT.CR;
        path.notifyListeners(SWT.KeyDown, enter);
        assertEquals(List.of(ExportFieldType.INTEGER, ExportFieldType.STRING), Arrays.asList(tab.csvOptions.fieldTypes));
    }

    /** A BSON folder import of a gzipped mongodump folder has mongorestore read it with --gzip. */
    @Test
    void bsonFolderImportReadsAGzippedDumpWithGzip(@TempDir Path dir) throws IOException {
        Path shop = Files.createDirectories(dir.resolve("shop"));
        Files.write(shop.resolve("orders.bson.gz"), new byte[0]);
        Files.write(shop.resolve("orders.metadata.json.gz"), new byte[0]);
        BsonFolderImportTab tab = BsonFolderImportTab.createTab(folder(), newTab(), null, null, null);
        Text path = find(tab, Text.class, "");
        path.setText(dir.toString());
        path.notifyListeners(SWT.DefaultSelection, new Event());
        assertTrue(tab.getUnits().get(0).getOptions().getOptions().contains(new CommandLineOption("--gzip")));
    }

    /**
     * A CSV import whose header comes after a preamble line names the fields after the header once
     * the preamble is skipped (they kept the preamble's names: "Shop export" for the name).
     */
    @Test
    void csvImportNamesTheFieldsAfterTheHeaderBelowTheSkippedLines(@TempDir Path dir) throws IOException {
        CsvImportTab tab = openCsv(Files.writeString(dir.resolve("export.csv"), "Shop export\nname,age\nAnn,30\n"));
        Spinner skip = find(tab, Spinner.class, null);
        runClosingDialogs(() -> {
            skip.setSelection(1);
            skip.notifyListeners(SWT.Modify, new Event());
        });
        assertEquals(List.of("name", "age"), new ArrayList<>(firstDocument(tab).keySet()));
    }

    /**
     * A CSV file without a header line, once the header box is unticked, is imported with the
     * fields Field_0, Field_1 ... (they were named after the values of its first row).
     */
    @Test
    void csvImportWithoutAHeaderLineNamesTheFieldsByColumn(@TempDir Path dir) throws IOException {
        CsvImportTab tab = openCsv(Files.writeString(dir.resolve("people.csv"), "Ann,30\nBob,41\n"));
        Button header = find(tab, Button.class, "File contains header");
        header.setSelection(false);
        runClosingDialogs(() -> header.notifyListeners(SWT.Selection, new Event()));
        Document first = firstDocument(tab);
        assertEquals(List.of("Field_0", "Field_1"), new ArrayList<>(first.keySet()));
        assertEquals("Ann", first.get("Field_0"));
    }

    /**
     * Delete on a field of the CSV import's mapping table leaves the field out (it threw ClassCastException), and
     * the field's row shows it greyed.
     */
    @Test
    void csvImportLeavesOutAFieldDeletedInTheMappingTable(@TempDir Path dir) throws IOException {
        CsvImportTab tab = openCsv(Files.writeString(dir.resolve("notes.csv"), "name,age,note\nAnn,30,x\n"));
        Table mapping = find(tab, Table.class, "Field name");
        mapping.setSelection(2);
        Event delete = new Event();
        delete.keyCode = SWT.DEL;
        mapping.notifyListeners(SWT.KeyDown, delete);
        assertEquals(List.of("name", "age"), new ArrayList<>(firstDocument(tab).keySet()));
        assertEquals(tab.background, mapping.getItem(2).getForeground(0));
    }

    /** A type and a name chosen in the cells of the CSV import's mapping table show there (the cells kept the old ones). */
    @Test
    void csvImportShowsTheTypeAndNameChosenInTheMappingTable(@TempDir Path dir) throws IOException {
        CsvImportTab tab = openCsv(Files.writeString(dir.resolve("stock.csv"), "sku,count\nA1,5\n"));
        Table mapping = find(tab, Table.class, "Field name");
        TableViewer viewer = ((TableColumnViewer) mapping.getParent()).getViewer();
        viewer.editElement(mapping.getItem(1).getData(), 1);
        CCombo type = find(mapping, CCombo.class, null);
        type.select(type.indexOf("Long"));
        type.notifyListeners(SWT.DefaultSelection, new Event());
        assertEquals("Long", mapping.getItem(1).getText(1));
        viewer.editElement(mapping.getItem(1).getData(), 2);
        Text name = find(mapping, Text.class, null);
        name.setText("onHand");
        name.notifyListeners(SWT.DefaultSelection, new Event());
        assertEquals("onHand", mapping.getItem(1).getText(2));
        assertEquals(5L, firstDocument(tab).get("onHand"));
    }

    /** A CSV import tab reading the file typed into its path field. */
    private CsvImportTab openCsv(Path csv) {
        CsvImportTab tab = CsvImportTab.createForTarget(folder(), newTab(), null, null, null, null);
        Button file = find(tab, Button.class, "File");
        file.setSelection(true);
        file.notifyListeners(SWT.Selection, new Event());
        Text path = find(tab, Text.class, "Select file");
        path.setText(csv.toString());
        Event enter = new Event();
        enter.keyCode = SWT.CR;
        runClosingDialogs(() -> path.notifyListeners(SWT.KeyDown, enter));
        return tab;
    }

    /** The first document the CSV import's unit reads, as its run does. */
    private static Document firstDocument(CsvImportTab tab) throws IOException {
        CsvImportUnit unit = (CsvImportUnit) tab.currentJobConfig();
        return CommandBuilder.toDocument(new FileDocumentReader(unit.getSource(), unit.getCsvOptions(), -1).createCursor().next());
    }

    /**
     * The first control of the type whose text (a text field's hint, a table's first column) starts with the text, or
     * of the type at all for no text, under the parent.
     */
    private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
        for (Control child : parent.getChildren()) {
            String shown = child instanceof Button ? ((Button) child).getText() : child instanceof Text ? ((Text) child).getMessage()
                    : child instanceof Table && ((Table) child).getColumnCount() > 0 ? ((Table) child).getColumn(0).getText() : null;
            if (type.isInstance(child) && (text == null || shown != null && shown.startsWith(text))) {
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

    private static ToolItem toolItem(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            ToolItem item = child instanceof ToolBar ? Arrays.stream(((ToolBar) child).getItems())
                    .filter(tool -> text.equals(tool.getText())).findFirst().orElse(null)
                    : child instanceof Composite ? toolItem((Composite) child, text) : null;
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    private static ContainerTabFolder folder() {
        return window.getTabManager().getActiveFolder();
    }

    private static ContainerTabItem newTab() {
        return window.getTabManager().addTab(folder(), true);
    }
}
