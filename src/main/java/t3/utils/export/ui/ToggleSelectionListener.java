/*
 * Checkbox handler for a header options tab: it copies the checkbox state into the format options'
 * includeHeaders field, then asks the owner for a preview update and runs its update callback.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ToggleSelectionListener extends SelectionAdapter {

	final Button checkbox;
	final HeaderOptionsUnitComposite owner;
	
	ToggleSelectionListener(HeaderOptionsUnitComposite owner, Button checkbox) { 
		this.owner = owner;
		this.checkbox = checkbox;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.exportContext.getFormatOptions().includeHeaders = checkbox.getSelection();
		owner.schedulePreviewUpdate();
		owner.updateRunnable.run();
	}
}
