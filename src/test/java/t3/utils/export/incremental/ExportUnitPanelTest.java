/*
 * Drives an ExportUnitPanel on a bare SWT shell the way a user would: each test builds an
 * ExportJob with its export units, wraps it in an ExportTask, creates the panel and then acts
 * through the table's context menu, the target buttons, the toolbar or a dialog. Dialogs that
 * block are answered by runnables queued with Display.timerExec before the click that opens them.
 * Those runnables find widgets by type or label with the find and button helpers. Tests that
 * change the ExportTab settings store or the app.dataDir system property restore them in finally
 * blocks, so later tests see the earlier state.
 */
package t3.utils.export.incremental;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.PromptCloser;
import app.schedule.ui.TaskType;
import app.task.DisplayNames;
import app.task.ExportTask;
import app.task.RecurrenceType;
import app.task.RecurringSchedule;
import app.task.RecurringSchedule.Pattern;
import app.task.Schedule;
import t3.utils.data.io.incremental.ActiveOperationRegistry;
import t3.utils.data.io.incremental.ResumePoint;
import t3.utils.export.ClipboardSource;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportJob;
import t3.utils.export.ExportScope;
import t3.utils.export.UpdatePolicy;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.items.DatabaseItem;
import t3.utils.export.items.ExportCursorItem;
import t3.utils.export.unit.ExportContext;
import t3.utils.preferences.PreferencesManager;
import t3.utils.preferences.PropertyStore;
import t3.utils.export.unit.JsonExportUnit;

/**
 * The tab of an export task lists its units with where each resumes; the reset drops the resume
 * points, so the next run exports everything again.
 */
class ExportUnitPanelTest {

    /**
     * A fresh shell for each test, created in open and disposed in close; every panel in the tests
     * is created on it.
     */
    private Shell shell;

    @BeforeEach
    void open() {
        // Display.getDefault creates the display on first use, and the creating thread becomes its
        // UI thread, so the timerExec runnables below run on the test's own thread.
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void close() {
        // A tab saves its state into the main window when disposed; there is none here.
        for (Control child : shell.getChildren()) {
            // Only the shell's direct children are scanned, so dispose listeners on deeper widgets
            // stay and still run when the shell's dispose cascades to them.
            for (Listener listener : child.getListeners(SWT.Dispose)) {
                child.removeListener(SWT.Dispose, listener);
            }
        }
        // Disposing the shell also disposes every panel and dialog child created on it.
        shell.dispose();
    }

    @Test
    void listsTheUnitsAndResetDropsTheirResumePoints() {
        // A JSON unit that resumes on the field "updated"; its id is the key for the resume point
        // registered next.
        ExportContext unit = new JsonExportUnit(ExportFormat.JSON);
        unit.setIncremental(true);
        unit.setIncrementalField("updated");
        ExportJob job = new ExportJob(UUID.randomUUID(), null);
        job.setExportUnits(List.of(unit));
        // The registry is a process-wide singleton keyed by unit id, so this point is seen by the
        // panel; column 2 renders it as "field : value", giving "updated : 5".
        ActiveOperationRegistry.getInstance().setResumePoint(unit.getId(), new ResumePoint("updated", 5, true));

        ExportUnitPanel panel = ExportUnitPanel.create(shell, null, ExportTask.create("nightly", job));

        assertEquals(1, panel.viewer.getTable().getItemCount());
        assertEquals("updated : 5", panel.viewer.getTable().getItem(0).getText(2));

        // The reset alone is not checked through the table: refresh is called before reading the
        // row again, which then shows an empty column and a null resume state on the unit.
        panel.reset();
        panel.refresh();

        assertNull(unit.getResumeState());
        assertEquals("", panel.viewer.getTable().getItem(0).getText(2));
    }

    /**
     * Fires SWT.Show first, so that any show listener can build or update the items before they
     * are read. Matching is by prefix and the first match wins; no match fails the test with the
     * wanted label as message.
     */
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

        // With no row selected the duplicate entry must be disabled; selecting row 0 enables it.
        assertTrue(!menuItem(menu, "Duplicate selected units").isEnabled());
        panel.viewer.getTable().select(0);
        MenuItem duplicate = menuItem(menu, "Duplicate selected units");
        assertTrue(duplicate.isEnabled());
        duplicate.notifyListeners(SWT.Selection, null);

        // The copy is appended after the original at index 1, keeps its format and source
        // ("shop.orders" from database "shop" and collection "orders"), and gets a new id.
        assertEquals(2, job.getExportUnits().size());
        ExportContext copy = job.getExportUnits().get(1);
        assertEquals(ExportFormat.CSV, copy.getFormat());
        assertEquals("shop.orders", copy.getSource().getDisplayName());
        assertNotEquals(unit.getId(), copy.getId());

        // Row 0 is still the original, so removing the selection leaves only the copy in both the
        // job and the table.
        panel.viewer.getTable().select(0);
        menuItem(menu, "Remove selected units").notifyListeners(SWT.Selection, null);
        assertEquals(List.of(copy), job.getExportUnits());
        assertEquals(1, panel.viewer.getTable().getItemCount());
    }

    /**
     * Depth-first, pre-order walk that includes the root itself; matches are appended to the list
     * passed in, which is also returned, so callers pass a fresh list and get(0) is the first
     * match in widget-tree order.
     */
    static <T> List<T> find(Control control, Class<T> type, List<T> found) {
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

    /**
     * Radio, check and push buttons are all Button instances; the text must match exactly, and the
     * first match in tree order is returned, otherwise the test fails with that text.
     */
    static Button button(Control control, String text) {
        return find(control, Button.class, new ArrayList<>()).stream().filter(b -> text.equals(b.getText()))
                .findFirst().orElseThrow(() -> new AssertionError(text));
    }

    /**
     * notifyListeners does not change a button's state, so the selection is set first for
     * listeners that read getSelection.
     */
    private static void click(Button button) {
        button.setSelection(true);
        button.notifyListeners(SWT.Selection, null);
    }

    @Test
    void unitsOfTheWizardWriteToTheDefaultFolderAndTheSelectedUnitsTargetCanMoveToTheClipboard(@TempDir Path dir) {
        ExportContext csv = ExportContext.create(ExportFormat.CSV, new CollectionItem(UUID.randomUUID(), "shop", "orders"));
        ExportContext dump = ExportContext.create(ExportFormat.MONGODUMP, new DatabaseItem(UUID.randomUUID(), "shop"));
        ExportContext view = ExportContext.create(ExportFormat.JSON, new ExportCursorItem("shop.orders.find({path: \"a/b\"})",
                List.of(), null, null, null, "shop", "orders"));
        // Default folder is the temp dir, "-" replaces characters not allowed in names, and the
        // name pattern is "${exportsource}-copy". For the CSV unit that gives "shop.orders" +
        // "-copy" + ".csv"; the database dump gets a folder "shop-copy" with no extension.
        ExportJob job = new ExportJob(new ExportScope(dir.toString(), "-", false, "${exportsource}-copy", false,
                UpdatePolicy.ASK_NEXT_TIME, false), List.of(csv, dump, view));
        ExportUnitPanel panel = ExportUnitPanel.create(shell, null, ExportTask.create("export", job));
        // The targets are only asserted after bindTask, which is given a second ExportTask over
        // the same job.
        panel.bindTask(ExportTask.create("export", job));

        assertEquals(dir.resolve("shop.orders-copy.csv").toString(), csv.getTarget().toString());
        assertEquals(dir.resolve("shop-copy").toString(), dump.getTarget().toString());
        // the query's separator doesn't make a folder
        assertEquals(dir.resolve("shop.orders.find({path: \"a-b\"})-copy.json").toString(), view.getTarget().toString());
        // An empty list from validate means every unit now has a usable target.
        assertTrue(job.validate().isEmpty());

        // Selecting the CSV row makes the target buttons show and edit that unit's target.
        panel.viewer.setSelection(new StructuredSelection(csv), true);
        Button file = button(panel, "File:");
        Button clipboard = button(panel, "Clipboard");
        assertTrue(file.getSelection());
        // Radio buttons driven through notifyListeners don't clear their siblings, so the old
        // choice is cleared by hand before the other one is clicked.
        file.setSelection(false);
        click(clipboard);
        assertTrue(csv.getTarget().getDescriptor() instanceof ClipboardSource);

        // Switching back to a file rebuilds the same path from the export settings, not an empty
        // one.
        clipboard.setSelection(false);
        click(file);
        assertEquals(dir.resolve("shop.orders-copy.csv").toString(), csv.getTarget().toString());

        // the export service writes a JSON unit only to a file
        panel.viewer.setSelection(new StructuredSelection(view), true);
        assertFalse(button(panel, "Clipboard").isEnabled());
    }

    @Test
    void exportSettingsGiveTheUnitsWithoutATargetAFileInTheChosenFolder(@TempDir Path dir) {
        ExportContext json = ExportContext.create(ExportFormat.JSON, new CollectionItem(UUID.randomUUID(), "shop", "orders"));
        // No default folder and an empty name pattern, so the unit has no target and validate
        // reports it.
        ExportJob job = new ExportJob(new ExportScope(null, "_", false, "", false, UpdatePolicy.ASK_NEXT_TIME, false),
                List.of(json));
        ExportUnitPanel panel = ExportUnitPanel.create(shell, null, ExportTask.create("export", job));
        assertEquals(List.of("All export units have invalid target path."), job.validate());

        Display display = shell.getDisplay();
        // The settings dialog blocks in its own event loop once opened, so this runnable is queued
        // first and runs inside that loop about 200 ms later: it puts the temp dir in the first
        // text field and presses OK.
        display.timerExec(200, () -> {
            for (Shell dialog : display.getShells()) {
                if ("Export settings".equals(dialog.getText())) {
                    find(dialog, Text.class, new ArrayList<>()).get(0).setText(dir.toString());
                    button(dialog, "OK").notifyListeners(SWT.Selection, null);
                }
            }
        });
        button(panel, "Export settings").notifyListeners(SWT.Selection, null);

        assertEquals(dir.toString(), job.getGlobalOptions().getDefaultPath());
        // With an empty name pattern the file name is just the source name plus the format's
        // extension, "shop.orders.json".
        assertEquals(dir.resolve("shop.orders.json").toString(), json.getTarget().toString());
        assertTrue(job.validate().isEmpty());
    }

    @Test
    void defaultsSetInTheExportSettingsGoToTheNextNewExport(@TempDir Path dir) throws Exception {
        // the export settings' store is made anew in the settings folder of now (other classes change it)
        Field stores = PreferencesManager.class.getDeclaredField("stores");
        // The key removed is the same store name that the later assertion and the finally block
        // use.
        stores.setAccessible(true);
        ((Map<?, ?>) stores.get(PreferencesManager.getInstance())).remove("ExportTab");
        // This job only opens the dialog; it has no units.
        ExportJob first = new ExportJob(new ExportScope(null, "_", false, "", false, UpdatePolicy.ASK_NEXT_TIME, false),
                List.of());
        ExportUnitPanel panel = ExportUnitPanel.create(shell, null, ExportTask.create("export", first));
        Display display = shell.getDisplay();
        display.timerExec(200, () -> {
            for (Shell dialog : display.getShells()) {
                if ("Export settings".equals(dialog.getText())) {
                    List<Text> texts = find(dialog, Text.class, new ArrayList<>());
                    texts.get(0).setText(dir.toString());
                    // The second text field holds the name pattern; for source "shop.orders" as
                    // CSV it yields "shop.orders-nightly.csv".
                    texts.get(1).setText("${exportsource}-nightly");
                    // "Set as default" confirms with a message; it is closed when it shows
                    display.timerExec(200, () -> {
                        for (Shell message : display.getShells()) {
                            if ("Export options".equals(message.getText())) {
                                message.close();
                            }
                        }
                    });
                    button(dialog, "Set as default").notifyListeners(SWT.Selection, null);
                    // Cancel after "Set as default" stores the defaults but leaves this job's
                    // options unchanged, which the null default path asserted below confirms.
                    button(dialog, "Cancel").notifyListeners(SWT.Selection, null);
                }
            }
        });
        try {
            button(panel, "Export settings").notifyListeners(SWT.Selection, null);

            // a new export from the wizard, with the empty options it is opened with
            ExportContext unit = ExportContext.create(ExportFormat.CSV, new CollectionItem(UUID.randomUUID(), "shop", "orders"));
            // An options map with no entries stands for the options a new export from the wizard
            // is opened with.
            ExportJob next = new ExportJob(ExportScope.fromMap(new HashMap<>()), List.of(unit));
            ExportUnitPanel.create(shell, null, ExportTask.create("export", next)).bindTask(ExportTask.create("export", next));

            // The new export picks up both stored defaults, folder and pattern, when its task is
            // bound.
            assertEquals(dir.resolve("shop.orders-nightly.csv").toString(), unit.getTarget().toString());
            assertNull(first.getGlobalOptions().getDefaultPath());
            // the next start reads them from the settings file
            assertEquals(dir.toString(), PropertyStore.forName("ExportTab").getString("defaultPath"));
        } finally {
            // Both keys are cleared and saved, so the settings file does not carry them into later
            // tests or runs.
            PropertyStore store = PreferencesManager.getInstance().getStore("ExportTab");
            store.storeProperty("defaultPath", null);
            store.storeProperty("defaultFilePlaceholder", null);
            store.save();
        }
    }

    @Test
    void exportSettingsOnANewProfileShowTheReplacementTheExportUses() {
        PropertyStore store = PreferencesManager.getInstance().getStore("ExportTab");
        // Clearing the stored replacement makes the settings look like those of a new profile.
        store.storeProperty("invalidCharReplacement", null);
        ExportJob job = new ExportJob(ExportScope.fromMap(new HashMap<>()), List.of());
        ExportUnitPanel panel = ExportUnitPanel.create(shell, null, ExportTask.create("export", job));
        panel.bindTask(ExportTask.create("export", job));
        List<String> shown = new ArrayList<>();
        Display display = shell.getDisplay();
        display.timerExec(200, () -> {
            for (Shell dialog : display.getShells()) {
                if ("Export settings".equals(dialog.getText())) {
                    // The replacement field is told apart from the other text fields by its limit
                    // of one character.
                    find(dialog, Text.class, new ArrayList<>()).stream().filter(t -> t.getTextLimit() == 1)
                            .forEach(t -> shown.add(t.getText()));
                    display.timerExec(200, () -> {
                        for (Shell message : display.getShells()) {
                            if ("Export options".equals(message.getText())) {
                                message.close();
                            }
                        }
                    });
                    button(dialog, "Set as default").notifyListeners(SWT.Selection, null);
                    button(dialog, "OK").notifyListeners(SWT.Selection, null);
                }
            }
        });
        try {
            button(panel, "Export settings").notifyListeners(SWT.Selection, null);

            // Exactly one such field was shown, holding "_", and after "Set as default" and OK the
            // same value is in both the job's options and the store.
            assertEquals(List.of("_"), shown);
            assertEquals("_", job.getGlobalOptions().invalidCharReplacement);
            assertEquals("_", store.getString("invalidCharReplacement"));
        } finally {
            store.storeProperty("invalidCharReplacement", null);
            store.storeProperty("defaultFilePlaceholder", null);
            store.save();
        }
    }

    @Test
    void editingASelectedUnitMakesItResumeOnTheChosenField() {
        // A fresh unit is not incremental, so the edit dialog has to switch it on.
        ExportContext unit = ExportContext.create(ExportFormat.JSON, new CollectionItem(UUID.randomUUID(), "shop", "orders"));
        ExportJob job = new ExportJob(UUID.randomUUID(), null);
        job.setExportUnits(List.of(unit));
        ExportUnitPanel panel = ExportUnitPanel.create(shell, null, ExportTask.create("nightly", job));
        Display display = shell.getDisplay();
        // The dialog's check box is clicked before its first text field is filled with the field
        // name, then OK saves the edit.
        display.timerExec(200, () -> {
            for (Shell dialog : display.getShells()) {
                if ("Incremental execution options".equals(dialog.getText())) {
                    click(button(dialog, "Enable incremental execution for this unit"));
                    find(dialog, Text.class, new ArrayList<>()).get(0).setText("updated");
                    button(dialog, "OK").notifyListeners(SWT.Selection, null);
                }
            }
        });
        panel.viewer.getTable().select(0);
        menuItem(panel.viewer.getTable().getMenu(), "Edit selected units").notifyListeners(SWT.Selection, null);

        assertTrue(unit.isIncremental());
        assertEquals("updated", unit.getIncrementalField());
        // Column 1 of the row shows the incremental field once the edit is saved.
        assertEquals("updated", panel.viewer.getTable().getItem(0).getText(1));
    }

    /** Save task in the tab of a scheduled task keeps the task's schedule in the task list. */
    @Test
    void savingAScheduledTaskKeepsItsSchedule(@TempDir Path dir) {
        // The previous value is kept, so the finally block can restore it, or clear the property
        // if it was unset.
        String dataDir = System.getProperty("app.dataDir");
        System.setProperty("app.dataDir", dir.toString());
        try {
            ExportContext csv = ExportContext.create(ExportFormat.CSV, new CollectionItem(UUID.randomUUID(), "shop", "orders"));
            ExportJob job = new ExportJob(new ExportScope(dir.toString(), "-", false, "${exportsource}", false,
                    UpdatePolicy.ASK_NEXT_TIME, false), List.of(csv));
            ExportTask task = ExportTask.create("scheduled export", job);
            Schedule daily = new RecurringSchedule(ZoneId.of("UTC"), RecurrenceType.DAILY, Pattern.at("*", "*", 120), null, null);
            task.setSchedule(daily);
            // The task is saved before the tab opens, so the task list already holds it with its
            // schedule.
            DisplayNames.getInstance().save(task);
            ExportUnitPanel panel = ExportUnitPanel.create(shell, null, task);
            panel.bindTask(task);

            // Items of every toolbar in the panel are searched; the event passed is a new Event
            // rather than null.
            find(panel, ToolBar.class, new ArrayList<>()).stream().flatMap(bar -> Arrays.stream(bar.getItems()))
                    .filter(item -> "Save task".equals(item.getText())).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, new Event());

            // The stored schedule must equal the one set before; the task is then removed so the
            // list is left as before.
            assertEquals(daily, DisplayNames.getInstance().findTask(task.getId(), null).getSchedule());
            DisplayNames.getInstance().remove(DisplayNames.getInstance().findTask(task.getId(), null));
        } finally {
            if (dataDir == null) {
                System.clearProperty("app.dataDir");
            } else {
                System.setProperty("app.dataDir", dataDir);
            }
        }
    }

    /**
     * Save task in the tab of a new export, never saved, asks the task's name as the other task
     * tabs do (a task named "Export" was saved unasked).
     */
    @Test
    void savingANewExportAsksItsName(@TempDir Path dir) {
        String dataDir = System.getProperty("app.dataDir");
        System.setProperty("app.dataDir", dir.toString());
        try {
            ExportContext csv = ExportContext.create(ExportFormat.CSV, new CollectionItem(UUID.randomUUID(), "shop", "orders"));
            ExportJob job = new ExportJob(new ExportScope(dir.toString(), "-", false, "${exportsource}", false,
                    UpdatePolicy.ASK_NEXT_TIME, false), List.of(csv));
            // The task takes the default name of an export task, the case the test's description
            // names.
            ExportTask task = ExportTask.create(TaskType.EXPORT.getDescription(), job);
            ExportUnitPanel panel = ExportUnitPanel.create(shell, null, task);
            panel.bindTask(task);
            ToolItem save = find(panel, ToolBar.class, new ArrayList<>()).stream().flatMap(bar -> Arrays.stream(bar.getItems()))
                    .filter(item -> "Save task".equals(item.getText())).findFirst().orElseThrow();

            // closeWhile runs the click and its result must be exactly one "Save task" entry;
            // because that prompt is closed without a name, the next assertion expects no saved
            // task.
            assertEquals(List.of("Save task"),
                    PromptCloser.closeWhile(shell.getDisplay(), () -> save.notifyListeners(SWT.Selection, new Event())));
            assertNull(DisplayNames.getInstance().findTask(task.getId(), null));
        } finally {
            if (dataDir == null) {
                System.clearProperty("app.dataDir");
            } else {
                System.setProperty("app.dataDir", dataDir);
            }
        }
    }
}
