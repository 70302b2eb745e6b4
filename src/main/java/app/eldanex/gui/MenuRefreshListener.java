/*
 * Calls the export tree viewer's updateMenu every time the attached menu is about to show, so item
 * state reflects that moment.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

class MenuRefreshListener extends MenuAdapter {

	final ExportTreeViewer refreshable;

	MenuRefreshListener(ExportTreeViewer refreshable) {
		super();
		this.refreshable = refreshable;
	}

	public void menuShown(final MenuEvent e) {
		this.refreshable.updateMenu();
	}
}
