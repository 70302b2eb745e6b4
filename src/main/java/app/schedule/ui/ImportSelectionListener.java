/*
 * Passes the task type picked in the new-task dialog's import type combo to selectImport. The cast
 * requires the combo's values to be TaskType instances.
 */
package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportSelectionListener
	extends SelectionAdapter {

	final NewTaskDialog dialog;

	ImportSelectionListener(NewTaskDialog aDialog) {
		this.dialog = aDialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		TaskType selectedValue = (TaskType) dialog.importTypeCombo.getSelectedValue();
		dialog.selectImport(selectedValue);
	}

}
