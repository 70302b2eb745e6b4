/*
 * Opens a menu directly below the popup's menu icon on mouse down.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

class ShowMenuOnMouseDownListener extends MouseAdapter {
	final DragAndDropComposite popup;	
	final Menu menu;
	
	ShowMenuOnMouseDownListener(DragAndDropComposite popup,Menu menu) {
		this.popup = popup;
		this.menu = menu;
	}
	public void mouseDown(MouseEvent e) {
		Rectangle rec = popup.menuIcon.getBounds();
		// Bounds are relative to the icon's parent, so they are converted to screen coordinates.
		// For example, an icon at (5,8) with height 16 in a parent at screen (100,200) places the
		// menu at (105,224).
		Point pt = popup.menuIcon.getParent().toDisplay(new Point(rec.x, rec.y));
		menu.setLocation(pt.x, pt.y +  rec.height);
		menu.setVisible(true);
	}
}
