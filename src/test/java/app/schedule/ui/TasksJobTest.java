package app.schedule.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.task.AbstractTask;
import app.task.DisplayNames;
import app.task.ExportTask;
import app.task.SingleSchedule;
import app.utils.PaidEditions;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportJob;
import t3.utils.export.ExportScope;
import t3.utils.export.UpdatePolicy;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.unit.ExportContext;
import t3.utils.aq.tabfolder.FocusControl;
import t3.utils.state.TabContext;

/**
 * The toolbar's Tasks entry (the task viewer): tasks are not in the free edition, so it asks for the
 * upgrade and opens no tab. A saved task edited from the task viewer is saved as itself.
 */
class TasksJobTest {

    @Test
    void taskViewerAsksForTheUpgradeInTheFreeEdition() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        FocusControl folder = window.getTabManager().getActiveFolder();
        int tabs = folder.getTabs().length;

        List<String> prompts = PromptCloser.closeWhile(display, () -> window.showTasks());

        assertEquals(List.of("Upgrade to unlock"), prompts);
        assertEquals(tabs, folder.getTabs().length);
    }

    /**
     * Edit of a saved export task in the task viewer, then Save task in its tab, saves that task:
     * one task, in its folder, with its schedule (a second task was made, at the top and unscheduled).
     */
    @Test
    void savingAnEditedTaskSavesTheTaskItself() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("tasks").toString());
        ExportContext unit = ExportContext.create(ExportFormat.JSON, new CollectionItem(UUID.randomUUID(), "shop", "orders"));
        unit.applyDefaultTarget(new ExportScope(Files.createTempDirectory("out").toString(), "_", false, "", false,
                UpdatePolicy.ASK_NEXT_TIME, false));
        ExportTask task = ExportTask.create("Nightly orders", new ExportJob(ExportScope.fromMap(new HashMap<>()), List.of(unit)));
        task.setSchedule(new SingleSchedule(ZoneId.of("UTC"), 2030, 1, 2, 3, 4));
        task.setFolderId(DisplayNames.getInstance().createFolder(null, "Nightly exports").getId());
        DisplayNames.getInstance().save(task);
        Display display = Display.getDefault();
        PaidEditions.set(true);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            window.showTasks();
            LocalTaskPage page = (LocalTaskPage) window.getTabManager().getActiveTabItem().getControl();
            page.revealTask(task);
            page.editTasks();
            ToolItem save = saveTask(window.getTabManager().getActiveTabItem().getControl());
            assertEquals(List.of(), PromptCloser.closeWhile(display, () -> save.notifyListeners(SWT.Selection, new Event())));

            List<AbstractTask> saved = DisplayNames.getInstance().getChildren(task.getFolderId());
            assertEquals(List.of("Nightly orders"), saved.stream().map(AbstractTask::getName).toList());
            assertEquals(task.getSchedule(), saved.get(0).getSchedule());
            assertEquals(List.of(), DisplayNames.getInstance().getChildren(null).stream().map(AbstractTask::getName)
                    .filter("Nightly orders"::equals).toList());
        } finally {
            PaidEditions.set(false);
            window.getShell().dispose();
        }
    }

    /** The Save task item of the tab's task toolbar. */
    private static ToolItem saveTask(Control control) {
        if (control instanceof ToolBar) {
            return Arrays.stream(((ToolBar) control).getItems()).filter(item -> "Save task".equals(item.getText())).findFirst().orElse(null);
        }
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            ToolItem found = saveTask(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
