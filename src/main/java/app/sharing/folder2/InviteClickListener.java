/*
 * Forwards a click on the invite toolbar button to the panel's inviteFromInput, which adds the
 * entered or suggested recipient.
 */
package app.sharing.folder2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InviteClickListener extends SelectionAdapter {
	final ShareAccessPanel panel;
	
	InviteClickListener(final ShareAccessPanel panel) {
		super();
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent selectionEvent) {
		this.panel.inviteFromInput();
	}
}
