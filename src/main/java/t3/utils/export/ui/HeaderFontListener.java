/*
 * Passes the current selection states of two buttons to the owner's header font setter when the
 * attached control is selected. It then runs the owner's update callback so the change is picked
 * up.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class HeaderFontListener extends SelectionAdapter {
	final ExportUnitComposite owner;
	final Button firstButton;
	final Button secondButton;
	
	HeaderFontListener(ExportUnitComposite owner, Button firstButton, Button secondButton) {
		this.owner = owner;
		this.firstButton = firstButton;
		this.secondButton = secondButton;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.setHeadersFont(firstButton.getSelection(), secondButton.getSelection());
		owner.updateRunnable.run();
	}
}
