/*
 * Builds an EditableTask whose callbacks count runs, wraps it in a toolbar host made by
 * TaskToolbarBuilder on a shell made for each test, and clicks items by sending Selection events.
 * The run item, the drop-down popup item for running selected units, and extra items each forward
 * to their callback, and the suppliers set on the task decide whether a click runs anything.
 * One-element arrays let the lambdas read a value the test changes between clicks.
 */
package app.schedule.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.tasks.editor.EditableTaskBuilder;
import t3.tasks.ui.TaskToolbarBuilder;

/**
 * The task toolbar of a task editor tab, as the import and migration tabs build it.
 */
class TaskTabHostTest {

    private Shell shell;

    @BeforeEach
    void open() {
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    /**
     * detail lets a click aim at part of an item; every call here passes SWT.NONE, a click on the
     * item itself.
     */
    private static void click(ToolItem item, int detail) {
        Event event = new Event();
        event.detail = detail;
        item.notifyListeners(SWT.Selection, event);
    }

    @Test
    void runItemRunsTheTaskOnlyWhenLicenceAndConfirmationAllow() {
        AtomicInteger runs = new AtomicInteger();
        // An array element, since a lambda may only capture effectively final locals; changing
        // allowed[0] changes what canRun returns.
        boolean[] allowed = { false };
        EditableTask task = new EditableTaskBuilder().taskType(TaskType.MIGRATION_FROM_SQL).shell(shell)
                .validator(List::of).onRun(runs::incrementAndGet).setCanRun(() -> allowed[0])
                .setRunConfirm(() -> true).build();
        TaskTabHost host = new TaskToolbarBuilder().standard().setRunLabel("Run migration").create(shell, SWT.NONE,
                task);

        ToolItem run = host.getItem("Run migration");
        // canRun is false, so the click runs nothing.
        click(run, SWT.NONE);
        assertEquals(0, runs.get());
        allowed[0] = true;
        // Now canRun is true and the same item runs the task once.
        click(run, SWT.NONE);
        assertEquals(1, runs.get());
        // without a run of selected units there is no drop-down
        assertNull(host.popup);
        // The run item lacks the DROP_DOWN style bit.
        assertEquals(0, run.getStyle() & SWT.DROP_DOWN);
    }

    @Test
    void runSelectedSitsInTheDropDownAndHonoursItsOwnLicenceCheck() {
        AtomicInteger all = new AtomicInteger();
        AtomicInteger selected = new AtomicInteger();
        boolean[] selectedAllowed = { true };
        EditableTask task = new EditableTaskBuilder().taskType(TaskType.MIGRATION_FROM_SQL).shell(shell)
                .onRun(all::incrementAndGet).setRunSelected(selected::incrementAndGet)
                .setCanRunSelected(() -> selectedAllowed[0]).setSelectedWarningsSupplier(List::of).build();
        TaskTabHost host = new TaskToolbarBuilder().standard().setRunSelectedLabel("Run selected units")
                .create(shell, SWT.NONE, task);

        // A run-selected callback makes the host build its drop-down popup.
        assertNotNull(host.popup);
        assertEquals("Run selected units", host.popup.getItem(0).getText());
        host.popup.getItem(0).notifyListeners(SWT.Selection, new Event());
        assertEquals(1, selected.get());
        selectedAllowed[0] = false;
        // Called on the task itself rather than through the popup, and still refused once
        // canRunSelected returns false.
        task.runSelected();
        assertEquals(1, selected.get());
        // Neither path ever called the run of all units.
        assertEquals(0, all.get());
    }

    @Test
    void extraItemsForwardTheirClicksAndCanBeHidden() {
        AtomicInteger adds = new AtomicInteger();
        AtomicInteger layouts = new AtomicInteger();
        EditableTask task = new EditableTaskBuilder().taskType(TaskType.INTELLISHELL_SCRIPT).shell(shell)
                .onRun(() -> { }).build();
        TaskTabHost host = new TaskToolbarBuilder()
                .setExtraItems(List.of(new SelectionBinding(), new SelectionBinding("Add unit", null,
                        e -> adds.incrementAndGet())))
                .standard().create(shell, SWT.NONE, task);
        // Counted to check that hiding the actions asks for a new layout.
        host.setOnLayout(layouts::incrementAndGet);

        click(host.getItem("Add unit"), SWT.NONE);
        assertEquals(1, adds.get());
        // getItem returns null for a label no item has.
        assertNull(host.getItem("Remove unit"));
        assertFalse(task.hasMappings());

        host.setActionsVisible(false);
        // Hiding the actions hides the toolbar that holds the extra items.
        assertFalse(host.getItem("Add unit").getParent().getVisible());
        // One layout call for that one change of visibility.
        assertEquals(1, layouts.get());
        host.setActionsVisible(true);
        assertTrue(host.getItem("Add unit").getParent().getVisible());
    }
}
