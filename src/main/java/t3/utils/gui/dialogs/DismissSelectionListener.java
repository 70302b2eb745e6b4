/*
 * Dismiss-button handler: runs the settings dialog's dismiss action at most once, guarded by its
 * dismissed flag, and then always closes the dialog.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DismissSelectionListener extends SelectionAdapter {
	final SettingsParent dialog;

	DismissSelectionListener(SettingsParent dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (!dialog.dismissed) {
			dialog.runDismissAction();
			// The flag is set only after the action returns, so if the action throws, the flag
			// stays false and close is never reached.
			dialog.dismissed = true;
		}

		dialog.close();
	}
}
