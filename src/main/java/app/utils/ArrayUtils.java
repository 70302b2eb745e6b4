package app.utils;

import t3.utils.aq.tabfolder.ButtonCallbacks;

/**
 * Checks over arrays of tabs.
 */
public class ArrayUtils {

	private ArrayUtils() {
	}

	/**
	 * Whether none of the tabs has unsaved changes.
	 */
	public static boolean allSaved(ButtonCallbacks[] tabs) {
		for (ButtonCallbacks tab : tabs) {
			if (!tab.isDisposed() && tab.isDirty()) {
				return false;
			}
		}
		return true;
	}
}
