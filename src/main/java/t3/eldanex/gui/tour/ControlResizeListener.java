package t3.eldanex.gui.tour;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * Resizes the bubble to its content when the control is resized
 */
class ControlResizeListener extends ControlAdapter {

		final TourStepDialog panel;

		ControlResizeListener(TourStepDialog tutorialPanel) {
			panel = tutorialPanel;
		}

		/**
		 * Runs on every resize of the listened control, so the bubble is refitted each time.
		 */
		public void controlResized(ControlEvent e) {
			panel.resizeToContent();
		}

	}
