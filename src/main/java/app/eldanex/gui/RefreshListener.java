/*
 * Rebuilds the export tree viewer's tree by calling refreshTree whenever its widget is selected,
 * ignoring the event's details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

	final ExportTreeViewer refreshable;

	RefreshListener(ExportTreeViewer refreshable) {
		super();
		this.refreshable = refreshable;
	}

	public void widgetSelected(final SelectionEvent e) {
		this.refreshable.refreshTree();
	}
}
