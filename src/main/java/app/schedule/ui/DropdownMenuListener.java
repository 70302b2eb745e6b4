/*
 * Handles a selection on a drop-down tool item. A click on the arrow part opens the host's popup
 * just below the anchor control. Any other click expands every entry of the host's panel.
 */
package app.schedule.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

class DropdownMenuListener
	extends SelectionAdapter {

	final TaskTabHost host;

	DropdownMenuListener(TaskTabHost aHost) {
		this.host = aHost;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.detail != SWT.ARROW) {
			host.panel.setAllExpanded(true);
		}
		else {
			Rectangle rect = host.anchor.getBounds();
			// Bottom-left corner of the anchor in its parent's coordinates, which toDisplay turns
			// into display coordinates for the popup.
			Point pt = new Point(rect.x, rect.y + rect.height);
			pt = host.anchor.getParent().toDisplay(pt);
			host.popup.setLocation(pt.x, pt.y);
			host.popup.setVisible(true);
		}
	}

}
