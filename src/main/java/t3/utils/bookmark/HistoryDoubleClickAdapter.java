/*
 * Expands the host panel's preview on a mouse double click; the other mouse callbacks stay
 * inherited no-ops.
 */
package t3.utils.bookmark;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class HistoryDoubleClickAdapter extends MouseAdapter {
	final HistoryPanel host;

	HistoryDoubleClickAdapter(HistoryPanel host) {
		this.host = host;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		host.expandPreview();
	}
}
