package t3.eldanex.gui.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.document.RootNode;
import app.utils.sqlexport.mongomappings.CollectionMapping;
import app.utils.sqlexport.mongomappings.ObjectStorageMode;
import app.utils.sqlexport.schema.FieldContainerSchema;
import app.utils.sqlexport.schema.IdSchema;
import app.utils.sqlexport.schema.SchemaField;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.aq.tabfolder.ButtonCallbacks;
import t3.utils.aq.tabfolder.FocusControl;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.state.TabContext;

/**
 * Migration from MongoDB to SQL: the tab opens with a unit for the chosen collection (its mapping
 * editor asks for the upgrade in the free edition), and the preview shows the DDL and the INSERT
 * statements of a collection's mapping.
 */
class MigrationToSqlJobTest {

    private MongoServer server;
    private Connection3 connection;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        connection = new Connection3(config);
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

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
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        FocusControl folder = window.getTabManager().getActiveFolder();
        ButtonCallbacks item = window.getTabManager().addTab(folder, true);
        MigrationToSqlTab2 tab = MigrationToSqlTab2.createFromConnection(folder, item, connection,
                List.of(new Pair<>("shop", "orders")));
        assertEquals(1, tab.job.getUnits().size());
        assertEquals(1, tab.unitViewer.getTable().getItemCount());

        List<String> prompts = new ArrayList<>();
        List<Shell> before = List.of(display.getShells());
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
        display.timerExec(200, closePrompts);
        tab.openSelectedUnits();
        display.timerExec(-1, closePrompts);
        assertEquals(List.of("Upgrade to unlock"), prompts);
        assertTrue(tab.editors.isEmpty());
    }

    @Test
    void thePreviewShowsTheTablesAndTheRowsOfTheMapping() throws Exception {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        SqlPreviewComposite preview = new SqlPreviewComposite(shell, SWT.NONE, true, new HashMap<>());
        RootNode document = new JsonParser().parse("{\"_id\": 1, \"name\": \"Ann\", \"address\": {\"city\": \"Oslo\"}}", false);
        IdSchema type = new IdSchema();
        ((FieldContainerSchema) SchemaField.buildType(null, document, true, true)).getFields().forEach(type::addField);
        CollectionMapping mapping = new CollectionMapping("orders", type, "", 0);
        mapping.setStorageMode(ObjectStorageMode.LINK_OBJECTS_ON_PARENT);
        mapping.refresh();

        preview.setRootMapping(mapping);
        preview.setPreviewRows(List.of(document));
        long end = System.currentTimeMillis() + 5000;
        while (scriptOf(preview) == null && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        String script = scriptOf(preview);
        shell.dispose();

        assertTrue(script.contains("CREATE TABLE"), script);
        assertTrue(script.contains("orders"), script);
        assertTrue(script.contains("INSERT INTO"), script);
        assertTrue(script.contains("'Ann'"), script);
    }
}
