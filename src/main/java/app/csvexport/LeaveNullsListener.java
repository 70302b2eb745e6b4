/*
 * Copies the state of the leave-nulls-empty check box into the export dialog's leaveNullsEmpty
 * field whenever the box is selected.
 */
package app.csvexport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class LeaveNullsListener extends SelectionAdapter {

	final Button button;
	final ExportDialog dialog;

	LeaveNullsListener(ExportDialog dialog, Button leaveNullsEmptyButton) {
		super();
		this.dialog = dialog;
		this.button = leaveNullsEmptyButton;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// When the exported options carry this as true, CsvExporter.toCsv writes null values as
		// empty cells instead of the text null.
		dialog.leaveNullsEmpty = button.getSelection();
	}
}
