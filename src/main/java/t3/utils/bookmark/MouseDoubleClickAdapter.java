/*
 * Forwards any double-click to the panel's collapsePreview, ignoring the mouse event's position
 * and button.
 */
package t3.utils.bookmark;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MouseDoubleClickAdapter extends MouseAdapter {

	MouseDoubleClickAdapter(HistoryPanel panel) {
		this.panel = panel;
	}

	final HistoryPanel panel;

	@Override
	public void mouseDoubleClick(final MouseEvent ignored) {
		this.panel.collapsePreview();
	}
}
