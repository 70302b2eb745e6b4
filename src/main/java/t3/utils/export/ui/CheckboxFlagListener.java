/*
 * Keeps the CSV include-header option in step with a checkbox. On each selection it stores the
 * box's state, redraws the panel's preview and runs its update callback.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CheckboxFlagListener extends SelectionAdapter {
	final CsvOptionsPanel dialog;
	final Button checkbox;
	
	CheckboxFlagListener(CsvOptionsPanel dialog, Button checkbox) {
		this.dialog = dialog;
		this.checkbox = checkbox;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.settingsHolder.getCsvOptions().includeHeader = checkbox.getSelection();
		dialog.refreshPreview();
		dialog.updateRunnable.run();
	}
}
