/*
 * Hides the owning tab's preview whenever a double click reaches the control this listener is
 * attached to.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickOpenListener extends MouseAdapter {
	final ExportUnitTab owner;
	
	DoubleClickOpenListener(ExportUnitTab owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		owner.hidePreview();
	}
}
