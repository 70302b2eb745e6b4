package t3.utils.export.incremental;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.task.ExportTask;
import t3.utils.data.io.incremental.ActiveOperationRegistry;
import t3.utils.data.io.incremental.ResumePoint;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportJob;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.unit.ExportContext;
import t3.utils.export.unit.JsonExportUnit;

/**
 * The tab of an export task lists its units with where each resumes; the reset drops the resume
 * points, so the next run exports everything again.
 */
class ExportUnitPanelTest {

    private Shell shell;

    @BeforeEach
    void open() {
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void close() {
        // A tab saves its state into the main window when disposed; there is none here.
        for (Control child : shell.getChildren()) {
            for (Listener listener : child.getListeners(SWT.Dispose)) {
                child.removeListener(SWT.Dispose, listener);
            }
        }
        shell.dispose();
    }

    @Test
    void listsTheUnitsAndResetDropsTheirResumePoints() {
        ExportContext unit = new JsonExportUnit(ExportFormat.JSON);
        unit.setIncremental(true);
        unit.setIncrementalField("updated");
        ExportJob job = new ExportJob(UUID.randomUUID(), null);
        job.setExportUnits(List.of(unit));
        ActiveOperationRegistry.getInstance().setResumePoint(unit.getId(), new ResumePoint("updated", 5, true));

        ExportUnitPanel panel = ExportUnitPanel.create(shell, null, ExportTask.create("nightly", job));

        assertEquals(1, panel.viewer.getTable().getItemCount());
        assertEquals("updated : 5", panel.viewer.getTable().getItem(0).getText(2));

        panel.reset();
        panel.refresh();

        assertNull(unit.getResumeState());
        assertEquals("", panel.viewer.getTable().getItem(0).getText(2));
    }

    private MenuItem menuItem(Menu menu, String text) {
        menu.notifyListeners(SWT.Show, null);
        for (MenuItem item : menu.getItems()) {
            if (item.getText().startsWith(text)) {
                return item;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    void contextMenuDuplicatesAndRemovesTheSelectedUnits() {
        ExportContext unit = ExportContext.create(ExportFormat.CSV, new CollectionItem(UUID.randomUUID(), "shop", "orders"));
        ExportJob job = new ExportJob(UUID.randomUUID(), null);
        job.setExportUnits(List.of(unit));
        ExportUnitPanel panel = ExportUnitPanel.create(shell, null, ExportTask.create("nightly", job));
        Menu menu = panel.viewer.getTable().getMenu();

        assertTrue(!menuItem(menu, "Duplicate selected units").isEnabled());
        panel.viewer.getTable().select(0);
        MenuItem duplicate = menuItem(menu, "Duplicate selected units");
        assertTrue(duplicate.isEnabled());
        duplicate.notifyListeners(SWT.Selection, null);

        assertEquals(2, job.getExportUnits().size());
        ExportContext copy = job.getExportUnits().get(1);
        assertEquals(ExportFormat.CSV, copy.getFormat());
        assertEquals("shop.orders", copy.getSource().getDisplayName());
        assertNotEquals(unit.getId(), copy.getId());

        panel.viewer.getTable().select(0);
        menuItem(menu, "Remove selected units").notifyListeners(SWT.Selection, null);
        assertEquals(List.of(copy), job.getExportUnits());
        assertEquals(1, panel.viewer.getTable().getItemCount());
    }
}
