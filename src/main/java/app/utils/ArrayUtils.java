package app.utils;

import t3.utils.aq.tabfolder.ContainerTabItem;

/**
 * Checks over arrays of tabs.
 */
public class ArrayUtils {

	private ArrayUtils() {
	}

	/**
	 * Whether none of the tabs has unsaved changes by the tab's dirty flag. A tab that asks about its
	 * own changes when it closes (a Reschema, IntelliShell script, migration or import tab) is left
	 * to ask.
	 */
	public static boolean allSaved(ContainerTabItem[] tabs) {
		for (ContainerTabItem tab : tabs) {
			if (!tab.isDisposed() && tab.isDirty()) {
				return false;
			}
		}
		return true;
	}
}
