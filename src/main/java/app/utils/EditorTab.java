package app.utils;

import t3.tasks.ui.JobFormOwner;

/**
 * A tab that edits a task's job and may hold changes not saved into the task.
 */
public interface EditorTab extends JobFormOwner {

	/**
	 * Asks the tab, as on a close ({@link #onClose(CloseEvent)}), what to do with its unsaved
	 * changes.
	 *
	 * @return false when the user cancelled, so the changes must stay
	 */
	default boolean canDiscardChanges() {
		CloseEvent event = new CloseEvent();
		onClose(event);
		return !event.cancelled;
	}
}
