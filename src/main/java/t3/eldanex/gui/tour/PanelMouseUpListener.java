/*
 * Maps a release on the bubble to navigation by x position only. On middle steps, x up to
 * backWidth goes back, and x inside the next span goes forward. On other steps, x below nextWidth
 * goes forward, and on the last step x inside the learn-more span runs onShow.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Handles clicks on the bubble's navigation buttons
 */
class PanelMouseUpListener extends MouseAdapter {

		final TourStepDialog panel;

		PanelMouseUpListener(TourStepDialog tutorialPanel) {
			panel = tutorialPanel;
		}

		public void mouseUp(MouseEvent e) {
			if(panel.isMiddleStep()) {
				if(e.x<=panel.backWidth) {
					panel.previousStep();
					return;
				} else if(e.x>=panel.nextX && e.x<=panel.nextX+panel.nextWidth) {
					panel.nextStep();
					return;
				}
			} else {
				if(e.x<panel.nextWidth) {
					panel.nextStep();
					return;
				} else {
					if(panel.isLastStep() && e.x>panel.learnMoreX && e.x<panel.learnMoreX+panel.learnMoreWidth) {
						panel.onShow.run();
					}
				}
			}
		}

	}
