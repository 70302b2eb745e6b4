/*
 * Runs each test against an in-memory MongoDB server, started afresh with two orders documents, so
 * the panel's scan has real fields to find. One main window is opened for the whole class, and a
 * new shell per test hosts the panel. scannedPanel starts a scan and runs the SWT event loop until
 * the schema callback sets the flag. The tests then drive ticking, sorting, custom fields and
 * moves through the panel's own methods and read the resulting tree.
 */
package t3.utils.export.columns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.gui.reschema.CheckState;
import t3.eldanex.gui.reschema.ScanSettings;
import t3.utils.docsview.tableview.SortMode;
import t3.utils.export.items.CollectionItem;
import t3.utils.state.TabContext;

/**
 * The field tree of an export unit: a scan of the source collection fills it, ticking a field
 * ticks or unticks its subtree and updates its parents, and the sort keeps custom fields last.
 */
class FieldTreePanelTest {

    private MongoServer server;
    private OpenConnection connection;
    private static AppWindow window;
    private Shell shell;
    /**
     * A one-element array, so the field-change lambda can store the last value it was passed.
     */
    private final Object[] fieldsChanged = new Object[1];
    /**
     * Set only by the schema callback and polled by the event loop in scannedPanel.
     */
    private boolean scanned;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        // The client connects to whatever port bind() returns.
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        // The second document has neither qty nor address, so the scanned tree is the union of
        // both documents' fields.
        connection.getDatabase("shop").getCollection("orders").insertMany(List.of(
                new Document("item", "a").append("qty", 5).append("address", new Document("city", "x").append("zip", "1")),
                new Document("item", "b")));
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void stop() {
        // The shell is disposed before the server stops, so the panel goes before its data source.
        shell.dispose();
        server.shutdown();
    }

    /** The scan's notification shows on the main window. */
    @BeforeAll
    static void openWindow() {
        // Kept static because it is opened once in openWindow and disposed once in closeWindow.
        window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        window.open();
    }

    @AfterAll
    static void closeWindow() {
        window.getShell().dispose();
    }

    private FieldTreePanel scannedPanel() {
        // The schema callback only raises the scanned flag, and the field callback stores whatever
        // it receives.
        FieldTreePanel panel = new FieldTreePanel(shell, new CollectionItem(UUID.randomUUID(), "shop", "orders"),
                () -> connection, schema -> scanned = true, fields -> fieldsChanged[0] = fields, () -> 1, null);
        panel.startScan(new ScanSettings(), null);
        Display display = Display.getDefault();
        // The 60-second deadline makes a scan that never reports fail the assertion below instead
        // of hanging the run.
        long deadline = System.currentTimeMillis() + 60000;
        while (!scanned && System.currentTimeMillis() < deadline) {
            // readAndDispatch returns false when no event is waiting. The 50 ms no-op timer then
            // wakes sleep(), so the flag and the deadline are checked again at least that often.
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
        assertTrue(scanned, "the scan did not finish");
        return panel;
    }

    private static List<String> names(FieldTreeEntry entry) {
        // getChildren is cast to a list of entries, and only the field names are kept, in their
        // current order.
        return ((List<FieldTreeEntry>) entry.getChildren()).stream().map(FieldTreeEntry::getFieldName)
                .collect(Collectors.toList());
    }

    @Test
    void theScanOfTheCollectionListsItsFieldsAllTicked() {
        FieldTreePanel panel = scannedPanel();

        FieldTreeEntry root = panel.rootField;
        assertNotNull(root.findByPath("item"));
        assertNotNull(root.findByPath("qty"));
        assertNotNull(root.findByPath("address.city"));
        // getAllDescendants covers nested fields too, so address.city and address.zip must also be
        // CHECKED.
        for (FieldTreeEntry field : (List<FieldTreeEntry>) root.getAllDescendants()) {
            assertEquals(CheckState.CHECKED, field.getCheckState(), field.getPath());
        }
        // The field callback must have received the root object itself, not a copy.
        assertSame(root, fieldsChanged[0]);
    }

    @Test
    void untickingANestedFieldLeavesItsParentPartlyTickedAndCustomFieldsSortLast() {
        FieldTreePanel panel = scannedPanel();
        FieldTreeEntry root = panel.rootField;

        panel.fieldTree.setSelection(new StructuredSelection(root.findByPath("address.city")));
        // Only city is unticked while zip stays ticked, which is why address ends up partly
        // ticked.
        panel.setSelectedChecked(false);
        assertEquals(CheckState.UNCHECKED, root.findByPath("address.city").getCheckState());
        assertEquals(CheckState.PARTIALLY_CHECKED, root.findByPath("address").getCheckState());
        panel.fieldTree.setSelection(new StructuredSelection(root.findByPath("address")));
        // Ticking the parent ticks its whole subtree again, including the field that was unticked
        // before.
        panel.setSelectedChecked(true);
        assertEquals(CheckState.CHECKED, root.findByPath("address.city").getCheckState());

        // With nothing selected, the custom field is added under the root with an empty name,
        // which is how findChild("") finds it.
        panel.fieldTree.setSelection(StructuredSelection.EMPTY);
        panel.onAddCustomField();
        FieldTreeEntry custom = root.findChild("");
        custom.setFieldName("aaa");
        panel.setSortOrder(SortMode.Ascending);
        // Scanned fields sort by name, with _id before the lowercase names, but the custom field
        // stays last even though "aaa" would sort first.
        assertEquals(List.of("_id", "address", "item", "qty", "aaa"), names(panel.rootField));
        panel.setSortOrder(SortMode.Descending);
        // Descending reverses only the scanned fields; the custom field stays at the end.
        assertEquals(List.of("qty", "item", "address", "_id", "aaa"), names(panel.rootField));
        assertEquals("Descending", panel.sortCombo.getText());
    }

    @Test
    void movingTheLastFieldDownLeavesTheOrderAsItIs() {
        FieldTreePanel panel = scannedPanel();
        FieldTreeEntry address = panel.rootField.findByPath("address");
        List<String> before = names(address);
        // The last child of address, in the order the panel currently holds.
        FieldTreeEntry last = (FieldTreeEntry) address.getChildren().get(before.size() - 1);

        panel.fieldTree.setSelection(new StructuredSelection(last));
        // Moving the last field down must leave the order unchanged rather than wrap it to the top
        // or fail.
        panel.moveSelectionDown();
        assertEquals(before, names(panel.rootField.findByPath("address")));
    }
}
