/*
 * Forwards any selection on its widget to the export tree viewer's connect call; the event itself
 * is not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectListener extends SelectionAdapter {

	final ExportTreeViewer refreshable;

	ConnectListener(ExportTreeViewer refreshable) {
		super();
		this.refreshable = refreshable;
	}

	public void widgetSelected(final SelectionEvent e) {
		this.refreshable.connect();
	}

}
