/*
 * On selection, opens in the owner's app window whatever item the owner's item provider currently
 * returns.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenItemSelectionListener extends SelectionAdapter {
	final MainController owner;

	OpenItemSelectionListener(MainController owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.appWindow.openItem(owner.itemProvider.getItem());
	}
}
