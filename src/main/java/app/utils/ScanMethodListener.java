package app.utils;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * The query options button of a {@link FindOptionsPanel}: opens the find options dialog.
 */
class ScanMethodListener extends SelectionAdapter {
	final FindOptionsPanel panel;
	final Composite parent;

	ScanMethodListener(FindOptionsPanel panel, Composite parent) {
		this.panel = panel;
		this.parent = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.openFindOptionsDialog(parent);
	}
}
