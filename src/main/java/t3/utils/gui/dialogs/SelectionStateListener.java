/*
 * Checkbox handler that copies the "don't show again" button's current state into the owning
 * dialog's flag each time it is clicked.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionStateListener extends SelectionAdapter {
	final ToggleMessageDialog owner;

	SelectionStateListener(ToggleMessageDialog toggleMessageDialog) {
		owner = toggleMessageDialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.dontShowAgain = owner.dontShowAgainButton.getSelection();
	}
}
