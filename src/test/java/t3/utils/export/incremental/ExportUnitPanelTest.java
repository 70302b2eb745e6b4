package t3.utils.export.incremental;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.task.ExportTask;
import t3.utils.data.io.incremental.ActiveOperationRegistry;
import t3.utils.data.io.incremental.ResumePoint;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportJob;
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
}
