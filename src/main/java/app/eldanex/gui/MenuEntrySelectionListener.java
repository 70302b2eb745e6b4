/*
 * Runs the runnable held in the menu entry's action field each time the widget is selected,
 * ignoring event data.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MenuEntrySelectionListener extends SelectionAdapter {
	final MenuEntry action;

	MenuEntrySelectionListener(MenuEntry action) {
		super();
		this.action = action;
	}

	public void widgetSelected(SelectionEvent e) {
		this.action.action.run();
	}
}
