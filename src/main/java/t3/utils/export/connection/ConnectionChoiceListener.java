/*
 * Passes the index chosen in the combo to the picker. The picker ignores -1 or out-of-range
 * indexes, and does nothing at all unless it was created to connect on select.
 */
package t3.utils.export.connection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

/**
 * Opens the connection chosen in the picker's drop-down.
 */
class ConnectionChoiceListener extends SelectionAdapter {
	final ConnectionPicker picker;

	ConnectionChoiceListener(ConnectionPicker picker) {
		this.picker = picker;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		picker.onChoice(((Combo) e.widget).getSelectionIndex());
	}
}
