/*
 * Expands the host panel's preview whenever the attached widget is selected, the same action the
 * double-click adapter triggers.
 */
package t3.utils.bookmark;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSelectionAdapter extends SelectionAdapter {
	final HistoryPanel host;

	OpenSelectionAdapter(HistoryPanel host) {
		this.host = host;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		host.expandPreview();
	}
}
