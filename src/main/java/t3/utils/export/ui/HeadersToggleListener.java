/*
 * Mirrors a checkbox into the export unit's Excel include-headers option, then runs the owner's
 * update callback.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class HeadersToggleListener extends SelectionAdapter {
	final ExportUnitComposite owner;
	final Button checkbox;
	final Button firstButton;
	final Button secondButton;
	
	HeadersToggleListener(ExportUnitComposite owner, Button checkbox, Button firstButton, Button secondButton) {
		this.owner = owner;
		this.checkbox = checkbox;
		this.firstButton = firstButton;
		this.secondButton = secondButton;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.exportUnit.getExcelOptions().setIncludeHeaders(checkbox.getSelection());
		
		// The two header buttons can only be used while headers are included, so they are enabled
		// or disabled together with the checkbox.
		firstButton.setEnabled(checkbox.getSelection());
		secondButton.setEnabled(checkbox.getSelection());
		
		owner.updateRunnable.run();
	}
}
