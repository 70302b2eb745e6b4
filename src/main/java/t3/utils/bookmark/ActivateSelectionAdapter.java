/*
 * Collapses the host panel's preview whenever the attached widget is selected, without reading the
 * event's details.
 */
package t3.utils.bookmark;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActivateSelectionAdapter extends SelectionAdapter {
	final HistoryPanel host;

	ActivateSelectionAdapter(HistoryPanel host) {
		this.host = host;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		host.collapsePreview();
	}
}
