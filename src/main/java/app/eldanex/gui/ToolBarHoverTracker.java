package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Shows the global toolbar's own tooltip while the mouse rests on an item, and hides it when the
 * mouse leaves the toolbar for anywhere but the tooltip itself.
 */
class ToolBarHoverTracker extends MouseTrackAdapter {

	@Override
	public void mouseHover(MouseEvent e) {
		GlobalToolbarHost.showTooltip(e);
	}

	@Override
	public void mouseExit(MouseEvent e) {
		// Moving onto the popup keeps it open, so its "Learn more" link can be clicked.
		if (GlobalToolbarHost.tooltip != null && !GlobalToolbarHost.tooltip.isCursorOnPopup()) {
			GlobalToolbarHost.hideTooltip();
		}
	}
}
