/*
 * Fires the host's title-icon action on any double-click, and on mouse up only when the pointer is
 * inside the icon.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;

class TitleIconClickListener extends MouseAdapter {
final TitleHost host;
TitleIconClickListener(TitleHost host) {
	this.host = host;
}
@Override
public void mouseDoubleClick(MouseEvent e) {
	host.onTitleIconClick();
}
@Override
public void mouseUp(MouseEvent e) {
	TitleIcon titleIcon = host.getTitleIcon();
	Rectangle bounds = titleIcon.getIcon().getBounds();
	int x = titleIcon.getIconX();
	int y = titleIcon.getIconY();
	// Bounds are exclusive: an icon at x 10, width 16 reacts to e.x from 11 to 25.
	if (e.x > x && e.x < x + bounds.width && e.y > y && e.y < y + bounds.height) {
		host.onTitleIconClick();
	}
}
}
