/*
 * Mouse listener that calls expandPreview on the given history panel when a double-click occurs.
 */
package t3.utils.bookmark;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ExpandOnDoubleClick extends MouseAdapter {
	final HistoryPanel panel;

	ExpandOnDoubleClick(HistoryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		panel.expandPreview();
	}
}
