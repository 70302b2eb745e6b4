package app.utils;

import org.eclipse.swt.widgets.Control;

import app.schedule.ui.EditableTask;
import t3.task.ui.TaskPanelHolder;
import t3.task.ui.TaskView;
import t3.tasks.ui.TaskTab;
import t3.utils.aq.tabfolder.ButtonCallbacks;

/**
 * Checks over arrays of tabs.
 */
public class ArrayUtils {

	private ArrayUtils() {
	}

	/**
	 * Whether none of the tabs has unsaved changes: neither the tab's dirty flag nor the task edited
	 * in it (an import tab's, which marks its title with "*" itself) tells of any. A tab that asks
	 * about its own changes when it closes (a Reschema, IntelliShell script or migration tab) is left
	 * to ask.
	 */
	public static boolean allSaved(ButtonCallbacks[] tabs) {
		for (ButtonCallbacks tab : tabs) {
			if (!tab.isDisposed() && (tab.isDirty() || isTaskDirty(tab.getControl()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether the task edited in the tab's content holds unsaved changes; false for a tab that edits
	 * none.
	 */
	private static boolean isTaskDirty(Control content) {
		EditableTask task = null;
		if (content instanceof TaskView)
			task = ((TaskView) content).getTask();
		else if (content instanceof TaskTab)
			task = ((TaskTab) content).getImportWizard();
		else if (content instanceof TaskPanelHolder)
			task = ((TaskPanelHolder) content).getTaskPanel();
		return task != null && task.isDirty();
	}
}
