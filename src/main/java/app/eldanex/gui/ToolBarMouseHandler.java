package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A click on the global toolbar hides its tooltip before the item acts.
 */
class ToolBarMouseHandler extends MouseAdapter {

	@Override
	public void mouseDown(MouseEvent e) {
		GlobalToolbarHost.hideTooltip();
	}
}
