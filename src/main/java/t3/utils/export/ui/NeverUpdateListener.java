/*
 * On selection, sets the menu listener's update policy to never update and turns its automatic
 * refresh off. No preview or callback runs here.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.UpdatePolicy;

class NeverUpdateListener extends SelectionAdapter {
	final CopyPathMenuListener dialog;
	
	NeverUpdateListener(CopyPathMenuListener dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updatePolicy = UpdatePolicy.NEVER_UPDATE;
		dialog.autoRefresh = false;
	}
}
