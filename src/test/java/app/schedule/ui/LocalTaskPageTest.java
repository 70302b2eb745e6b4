/*
 * Drives the task viewer page through its widgets and public methods, against tasks and folders
 * saved in the shared DisplayNames store, with the app.dataDir property pointed at a temporary
 * directory before any test runs. Each test gets a page on a new shell, saves what it needs, calls
 * revealTask to select one entry, then acts through page methods, the tree's context menu or a
 * dialog's buttons, and checks the store, the selection or the saved settings. Menu items are read
 * only after a Show event has been sent to the menu. The sort test builds a second page from the
 * state captured from the first.
 */
package app.schedule.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeColumn;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.task.AbstractTask;
import app.task.DisplayNames;
import app.task.ReschemaTask;
import app.task.SingleSchedule;
import app.task.TaskFolder;
import app.utils.PaidEditions;
import t3.eldanex.gui.reschema.ReschemaJob;
import t3.utils.docsview.tableview.SortMode;
import t3.utils.preferences.PropertyStore;
import t3.utils.state.TabContext;

/**
 * The task viewer: the saved tasks in their folders, unscheduling a task (its context menu offers
 * Unschedule only for a scheduled task), and the sort kept in the page's saved state.
 */
class LocalTaskPageTest {

	@TempDir
	static Path dataDir;

	private Shell shell;

	@BeforeAll
	static void useTemporaryDataDirectory() {
		// Set once for all tests; nothing in this class clears it, so it stays set for the rest of
		// the JVM.
		System.setProperty("app.dataDir", dataDir.toString());
	}

	@BeforeEach
	void open() {
		// A new shell per test, disposed after it, so widgets built by one test are not left as
		// children for the next.
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	@Test
	void savedTaskIsListedInItsFolderAndCanBeUnscheduled() throws Exception {
		DisplayNames store = DisplayNames.getInstance();
		// Created with a null parent, so the folder sits at the tree's root.
		TaskFolder folder = store.createFolder(null, "Nightly");
		ReschemaTask task = new ReschemaTask("Split addresses", new ReschemaJob());
		task.setFolderId(folder.getId());
		// A schedule is set before the save so the task is stored as scheduled, which is what
		// enables Unschedule below.
		task.setSchedule(new SingleSchedule(ZoneId.of("UTC"), 2030, 1, 2, 3, 4));
		store.save(task);

		LocalTaskPage page = LocalTaskPage.getOrCreate(shell);
		// Tree.getItems returns only top-level items, so this holds only if the folder is shown at
		// the root.
		assertTrue(Arrays.stream(page.taskTree.getTree().getItems()).anyMatch(item -> "Nightly".equals(item.getText())));

		page.revealTask(task);
		assertEquals(List.of(task), page.getSelectedTasks());
		// Enabled here because the selected task has a schedule.
		assertTrue(contextMenuItem(page, "Unschedule").isEnabled());

		page.unscheduleTasks();

		// The task is looked up again in the store by id, so this checks what unscheduleTasks
		// wrote, not only the object in memory.
		assertNull(store.findTask(task.getId(), null).getSchedule());
		// assertSame: the selection still holds the same task instance after the unschedule.
		assertSame(task, page.getSelectedTasks().get(0));
		// The menu is rebuilt on Show, so it now reflects the removed schedule.
		assertFalse(contextMenuItem(page, "Unschedule").isEnabled());
	}

	/** Duplicate gives the copy the task's schedule (it had none). */
	@Test
	void duplicateKeepsTheSchedule() {
		ReschemaTask task = new ReschemaTask("Weekly split", new ReschemaJob());
		SingleSchedule schedule = new SingleSchedule(ZoneId.of("UTC"), 2030, 5, 6, 7, 8);
		task.setSchedule(schedule);
		// Saved without a folder id, unlike the other tests' tasks.
		DisplayNames.getInstance().save(task);
		LocalTaskPage page = LocalTaskPage.getOrCreate(shell);
		page.revealTask(task);

		// After the duplicate the page selects the copy, which the next line reads.
		PaidEditions.run(page::duplicateTasks);

		AbstractTask copy = page.getSelectedTasks().get(0);
		// A different id shows a new task was stored, not the original reselected.
		assertNotEquals(task.getId(), copy.getId());
		// assertSame, not assertEquals: the copy read back from the store holds the very schedule
		// object set on the original.
		assertSame(schedule, DisplayNames.getInstance().findTask(copy.getId(), null).getSchedule());
	}

	/** A folder holding a task can be run, renamed and deleted from its context menu. */
	@Test
	void aFolderHoldingATaskCanBeRunRenamedAndDeleted() throws Exception {
		DisplayNames store = DisplayNames.getInstance();
		TaskFolder folder = store.createFolder(null, "Weekly");
		ReschemaTask task = new ReschemaTask("Split names", new ReschemaJob());
		task.setFolderId(folder.getId());
		store.save(task);
		LocalTaskPage page = LocalTaskPage.getOrCreate(shell);
		// revealTask accepts a folder as well as a task.
		page.revealTask(folder);

		Menu menu = page.taskTree.getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		for (String text : List.of("Run", "Rename", "Delete")) {
			// startsWith, so item texts with more after the word still match; the word is also the
			// failure message, naming the missing item.
			assertTrue(Arrays.stream(menu.getItems()).anyMatch(item -> item.getText().startsWith(text) && item.isEnabled()), text);
		}
	}

	/** The tree's context menu as it is built when shown, and its item of the given text. */
	private static MenuItem contextMenuItem(LocalTaskPage page, String text) {
		Menu menu = page.taskTree.getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		// orElseThrow fails the test with NoSuchElementException when no item has exactly this
		// text.
		return Arrays.stream(menu.getItems()).filter(item -> text.equals(item.getText())).findFirst().orElseThrow();
	}

	/** The type chosen in New Task is in the settings file, for the dialog of the next start. */
	@Test
	void newTaskKeepsTheChosenTypeForTheNextStart() {
		NewTaskDialog dialog = new NewTaskDialog(shell);
		// Not blocking, so open returns and the test can drive the dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Button reschema = button(dialog.getShell(), "Reschema");
		reschema.setSelection(true);
		// setSelection does not fire SWT listeners, so the Selection event is sent by hand for the
		// dialog to see the choice.
		reschema.notifyListeners(SWT.Selection, new Event());
		dialog.getButton(IDialogConstants.OK_ID).notifyListeners(SWT.Selection, new Event());

		// The stored value is the upper-case "RESCHEMA", not the button's "Reschema" label.
		assertEquals("RESCHEMA", PropertyStore.forName("newTaskDialog").getString("lastSelected"));
	}

	/** The button of the text under the control, or null. */
	private static Button button(Control control, String text) {
		// Depth first: the control itself, then each child in order; only Composites have
		// children, and the first match wins.
		if (control instanceof Button && text.equals(((Button) control).getText()))
			return (Button) control;
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
			Button found = button(child, text);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	void sortColumnIsSavedAndRestored() {
		LocalTaskPage page = LocalTaskPage.getOrCreate(shell);
		// Column 1 is the one whose state key reads "type" below.
		TreeColumn type = page.taskTree.getTree().getColumn(1);
		page.taskTree.sortBy(type, SortMode.Alphabetical);

		LocalTasksTab state = page.captureState();
		assertEquals("type", state.get("sortColumn"));
		assertEquals("Alphabetical", state.get("sortDirection"));

		// Built with the constructor from the captured state rather than getOrCreate, so the sort
		// it shows can only come from that state.
		LocalTaskPage restored = new LocalTaskPage(state, new TabContext("parent", shell));
		assertEquals(1, restored.taskTree.getTree().indexOf(restored.taskTree.getTree().getSortColumn()));
	}
}
