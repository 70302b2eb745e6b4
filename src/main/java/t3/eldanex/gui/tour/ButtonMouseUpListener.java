/*
 * Runs the dialog's close action only when the release lands inside the close icon's box. That box
 * starts at the dialog's closeX and a scaled 10-pixel top offset.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import t3.utils.widgets.SwtUtils;

/**
 * Runs the close action when the close button is clicked
 */
class ButtonMouseUpListener extends MouseAdapter {

		final TourStepDialog panel;

		ButtonMouseUpListener(TourStepDialog tutorialPanel) {
			panel = tutorialPanel;
		}

		public void mouseUp(MouseEvent e) {
			int y = SwtUtils.scale(10);
			int yf = y+TourStepDialog.closeImageHeight;
			if(e.x>=panel.closeX && e.x<=panel.closeX+TourStepDialog.closeImageWidth && 
				e.y>=y && e.y<=yf) {
				panel.onClose.run();
			}
		}

	}
