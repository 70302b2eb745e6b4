/*
 * Selection handler that opens a fixed web address with the platform's default program; it does
 * not use the dialog reference.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class FeedbackLinkListener extends SelectionAdapter {
	final SettingsParent dialog;

	FeedbackLinkListener(SettingsParent dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Program.launch("https://www.vendor.example/feedback/");
	}
}
