package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.task.DataMaskingTask;
import app.utils.sqlexport.schema.ObjectSchema;
import app.utils.sqlexport.schema.ScalarSchemaType;
import app.utils.sqlexport.schema.SchemaField;
import t3.utils.aq.tabfolder.ButtonCallbacks;
import t3.utils.aq.tabfolder.FocusControl;
import t3.utils.state.TabContext;

/**
 * The data masking tab: editing a scanned unit shows its editor, whose source and target panels
 * describe the unit's collections.
 */
class MaskingTabTest {

    private static <T extends Control> List<T> find(Control control, Class<T> type, List<T> found) {
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                find(child, type, found);
            }
        }
        return found;
    }

    /** Closes any dialog the action opens, so that none is ever left open. */
    private static Runnable closeDialogs(Display display) {
        List<Shell> before = List.of(display.getShells());
        return new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (!before.contains(shell) && !shell.isDisposed()) {
                        shell.close();
                    }
                }
                display.timerExec(200, this);
            }
        };
    }

    @Test
    void editingAUnitOpensItsEditor() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        FocusControl folder = window.getTabManager().getActiveFolder();
        ButtonCallbacks item = window.getTabManager().addTab(folder, true);
        DataMaskingTask task = new DataMaskingTask("Data Masking", new ConnectionInfo());
        ObjectSchema fields = ObjectSchema.create();
        SchemaField root = new SchemaField(null, "customers", fields);
        fields.getFields().add(new SchemaField(root, "name", ScalarSchemaType.stringType));
        MaskingConfigs unit = MaskingConfigs.create(task.getMaskingJob(), "shop", "customers");
        unit.setTarget(new TargetSelection("shop", "customers_masked", null));
        unit.setConfig(new MaskingConfig(root));
        task.getMaskingJob().getUnits().add(unit);
        ConnectionHost tab = ConnectionHost.create(folder, item, null, task);
        find(tab, Table.class, new ArrayList<>()).get(0).setSelection(0);

        Runnable closeDialogs = closeDialogs(display);
        display.timerExec(200, closeDialogs);
        tab.editSelectedUnits();
        display.timerExec(-1, closeDialogs);

        assertEquals(1, find(tab, MaskingTabPanel.class, new ArrayList<>()).size());
        assertEquals("shop.customers_masked", unit.getTargetCollection().isValid().getString());
    }
}
