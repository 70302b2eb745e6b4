/*
 * Runs the full application window, built by AppWindowFactory on the default display, to drive the
 * task viewer tab from end to end: tasks are saved into DisplayNames, then edited, duplicated or
 * run from the viewer, and checked back in the store or by the titles of operations in the
 * operations view. Each saving test points app.dataDir at a fresh temporary directory and turns
 * the paid edition on with PaidEditions.set, and in finally turns it off and disposes the window's
 * shell. Modal prompts are answered through PromptCloser.closeWhile, which returns the prompts it
 * met; the migration tests also start a local MongoDB server on a free port and register a
 * connection to it, removing both at the end.
 */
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
import app.task.MigrationToSqlTask;
import app.task.SingleSchedule;
import app.utils.PaidEditions;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.MigrationJob;
import convert.veltavio.SqlFormat;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoLauncher;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportJob;
import t3.utils.export.ExportScope;
import t3.utils.export.UpdatePolicy;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.unit.ExportContext;
import t3.utils.operations.Operation;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.state.TabContext;

/**
 * The toolbar's Tasks entry (the task viewer): tasks are not in the free edition, so it asks for the
 * upgrade and opens no tab. A saved task edited from the task viewer is saved as itself.
 */
class TasksJobTest {

    @Test
    void taskViewerAsksForTheUpgradeInTheFreeEdition() {
        // No PaidEditions.set here, so the window runs as the free edition.
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        // The tab count before, to show below that no tab was added.
        int tabs = folder.getTabs().length;

        // showTasks runs while PromptCloser answers any prompt it opens and collects them.
        List<String> prompts = PromptCloser.closeWhile(display, () -> window.showTasks());

        // Exactly one prompt, the upgrade request.
        assertEquals(List.of("Upgrade to unlock"), prompts);
        assertEquals(tabs, folder.getTabs().length);
    }

    /**
     * Edit of a saved export task in the task viewer, then Save task in its tab, saves that task:
     * one task, in its folder, with its schedule (a second task was made, at the top and unscheduled).
     */
    @Test
    void savingAnEditedTaskSavesTheTaskItself() throws Exception {
        // A new directory for each test, so tasks saved by earlier tests do not show up in the
        // folder and root listings checked below.
        System.setProperty("app.dataDir", Files.createTempDirectory("tasks").toString());
        ExportContext unit = ExportContext.create(ExportFormat.JSON, new CollectionItem(UUID.randomUUID(), "shop", "orders"));
        // The unit gets a default target writing into another temporary directory.
        unit.applyDefaultTarget(new ExportScope(Files.createTempDirectory("out").toString(), "_", false, "", false,
                UpdatePolicy.ASK_NEXT_TIME, false));
        // The job's scope is built from an empty map.
        ExportTask task = ExportTask.create("Nightly orders", new ExportJob(ExportScope.fromMap(new HashMap<>()), List.of(unit)));
        task.setSchedule(new SingleSchedule(ZoneId.of("UTC"), 2030, 1, 2, 3, 4));
        // The task goes into a new folder at the root, whose id the checks below list.
        task.setFolderId(DisplayNames.getInstance().createFolder(null, "Nightly exports").getId());
        DisplayNames.getInstance().save(task);
        Display display = Display.getDefault();
        // Set before the window is built, and reset in finally so later tests see the free edition
        // again.
        PaidEditions.set(true);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            window.showTasks();
            // After showTasks the active tab's control is the task viewer page.
            LocalTaskPage page = (LocalTaskPage) window.getTabManager().getActiveTabItem().getControl();
            page.revealTask(task);
            // editTasks opens the selected task in a tab of its own, which becomes the active tab
            // read next.
            page.editTasks();
            ToolItem save = saveTask(window.getTabManager().getActiveTabItem().getControl());
            // The save must show no prompt at all.
            assertEquals(List.of(), PromptCloser.closeWhile(display, () -> save.notifyListeners(SWT.Selection, new Event())));

            List<AbstractTask> saved = DisplayNames.getInstance().getChildren(task.getFolderId());
            // Exactly one task in the folder, under its name.
            assertEquals(List.of("Nightly orders"), saved.stream().map(AbstractTask::getName).toList());
            assertEquals(task.getSchedule(), saved.get(0).getSchedule());
            // No task of that name was saved at the root.
            assertEquals(List.of(), DisplayNames.getInstance().getChildren(null).stream().map(AbstractTask::getName)
                    .filter("Nightly orders"::equals).toList());
        } finally {
            PaidEditions.set(false);
            window.getShell().dispose();
        }
    }

    /**
     * A task renamed in the task viewer while its tab is open keeps its new name when the tab's
     * Save task saves it (the tab wrote back the name it was opened with).
     */
    @Test
    void savingAnOpenTaskKeepsTheNameGivenInTheTaskViewer() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("tasks").toString());
        ExportContext unit = ExportContext.create(ExportFormat.JSON, new CollectionItem(UUID.randomUUID(), "shop", "orders"));
        unit.applyDefaultTarget(new ExportScope(Files.createTempDirectory("out").toString(), "_", false, "", false,
                UpdatePolicy.ASK_NEXT_TIME, false));
        ExportTask task = ExportTask.create("Daily orders", new ExportJob(ExportScope.fromMap(new HashMap<>()), List.of(unit)));
        task.setFolderId(DisplayNames.getInstance().createFolder(null, "Order exports").getId());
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
            // Renamed in the store after the tab has opened with the old name, and before Save
            // task is clicked.
            DisplayNames.getInstance().rename(task, "Weekly orders");
            // Any prompts during the save are closed and not checked.
            PromptCloser.closeWhile(display, () -> save.notifyListeners(SWT.Selection, new Event()));

            // The one task in the folder carries the name given in the viewer.
            assertEquals(List.of("Weekly orders"), DisplayNames.getInstance().getChildren(task.getFolderId()).stream()
                    .map(AbstractTask::getName).toList());
        } finally {
            PaidEditions.set(false);
            window.getShell().dispose();
        }
    }

    /**
     * Run of a duplicated MongoDB to SQL task from the task viewer: its operation is named after the
     * copy (a migration task's run read "Unsaved Task", and the copy kept the original's job id, so it
     * was named after the original).
     */
    @Test
    void aRunDuplicateMigrationIsNamedAfterTheCopy() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("tasks").toString());
        // Port 0 lets the server take a free port, read back below with getLocalAddress.
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        // Registered with the connection manager so the job's source can be found when it runs;
        // removed by id in finally.
        ConnectionManager.getInstance().getConnections().put(config);
        MigrationJob job = new MigrationJob();
        job.setSourceInfo(config);
        job.setTargetFormat(SqlFormat.MYSQL);
        job.setTargetDirectory(Files.createTempDirectory("sql").toString());
        MigrationToSqlTask task = MigrationToSqlTask.create("Invoices to SQL", job);
        DisplayNames.getInstance().save(task);
        Display display = Display.getDefault();
        PaidEditions.set(true);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            window.showTasks();
            LocalTaskPage page = (LocalTaskPage) window.getTabManager().getActiveTabItem().getControl();
            page.revealTask(task);
            // The duplicate is taken below as the last task listed at the root.
            PromptCloser.closeWhile(display, page::duplicateTasks);
            List<AbstractTask> saved = DisplayNames.getInstance().getChildren(null);
            AbstractTask copy = saved.get(saved.size() - 1);
            // The copy gets a name of its own so its run title can be told from the original's.
            DisplayNames.getInstance().rename(copy, "Invoices copy");
            page.revealTask(copy);
            PromptCloser.closeWhile(display, page::runTasks);

            // Only titles starting with MongoDB are kept, so other operations do not matter;
            // exactly one run, named after the copy, with an arrow character in its title.
            assertEquals(List.of("MongoDB \u2192 SQL Migration - Invoices copy"), window.getOperationsView().operations.stream()
                    .map(Operation::getTitle).filter(title -> title.startsWith("MongoDB")).toList());
        } finally {
            PaidEditions.set(false);
            window.getShell().dispose();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /**
     * Save as task in the tab of a MongoDB to SQL task, opened from the task viewer: a run of the new
     * task is named after it (its job kept the original's id, so the run read the original's name).
     */
    @Test
    void aRunOfAMigrationSavedAsANewTaskIsNamedAfterIt() throws Exception {
        System.setProperty("app.dataDir", Files.createTempDirectory("tasks").toString());
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        MigrationJob job = new MigrationJob();
        job.setSourceInfo(config);
        job.setTargetDirectory(Files.createTempDirectory("sql").toString());
        // A unit gives the job something to export.
        job.addUnit(ExportUnit.create(job, "shop", "orders"));
        MigrationToSqlTask task = MigrationToSqlTask.create("Orders to SQL", job);
        DisplayNames.getInstance().save(task);
        Display display = Display.getDefault();
        PaidEditions.set(true);
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        try {
            window.showTasks();
            LocalTaskPage page = (LocalTaskPage) window.getTabManager().getActiveTabItem().getControl();
            page.revealTask(task);
            page.editTasks();
            // Events are pumped for two seconds, sleeping 20 ms whenever the queue is empty, so
            // the loop does not spin while waiting.
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end;) { // the tab connects to its source
                if (!display.readAndDispatch()) {
                    Thread.sleep(20);
                }
            }
            // Save as task is looked up on the same toolbar as Save task, through the Save task
            // item's parent.
            ToolItem saveAs = Arrays.stream(saveTask(window.getTabManager().getActiveTabItem().getControl()).getParent().getItems())
                    .filter(item -> "Save as task".equals(item.getText())).findFirst().orElseThrow();
            Runnable confirm = new Runnable() { // OK in the name dialog and in the saved dialog
                public void run() {
                    // Every shell other than the main window that has a default button gets that
                    // button pressed.
                    Arrays.stream(display.getShells()).filter(shell -> shell != window.getShell() && shell.getDefaultButton() != null)
                            .forEach(shell -> shell.getDefaultButton().notifyListeners(SWT.Selection, new Event()));
                    // It reschedules itself every 200 ms, so it answers both dialogs in whatever
                    // order they appear.
                    display.timerExec(200, this);
                }
            };
            // Scheduled before the click, because the click blocks inside the modal dialogs until
            // they are answered.
            display.timerExec(200, confirm);
            saveAs.notifyListeners(SWT.Selection, new Event());
            // A negative delay cancels the pending timer, ending the loop.
            display.timerExec(-1, confirm);
            // The new task has the original's name, so it is told apart by not being the same
            // object.
            AbstractTask copy = DisplayNames.getInstance().getChildren(null).stream().filter(saved -> saved.getName().equals(task.getName()) && saved != task)
                    .findFirst().orElseThrow();
            DisplayNames.getInstance().rename(copy, "Orders copy");
            page.revealTask(copy);
            PromptCloser.closeWhile(display, page::runTasks);

            assertEquals(List.of("MongoDB \u2192 SQL Migration - Orders copy"), window.getOperationsView().operations.stream()
                    .map(Operation::getTitle).filter(title -> title.startsWith("MongoDB")).toList());
        } finally {
            PaidEditions.set(false);
            window.getShell().dispose();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /** The Save task item of the tab's task toolbar. */
    private static ToolItem saveTask(Control control) {
        // A ToolBar is not searched into; if it has no Save task item, null comes back and the
        // search goes on with the next sibling.
        if (control instanceof ToolBar) {
            return Arrays.stream(((ToolBar) control).getItems()).filter(item -> "Save task".equals(item.getText())).findFirst().orElse(null);
        }
        // Depth first in child order; only Composites have children, and the first item found
        // wins.
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            ToolItem found = saveTask(child);
            if (found != null) {
                return found;
            }
        }
        // Null when no toolbar under the control has a Save task item.
        return null;
    }
}
