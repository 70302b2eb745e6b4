/*
 * Re-fits a TourStepDialog's height to its content each time the control it is attached to is
 * resized; the dialog attaches it to its body label.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class TourResizeListener extends ControlAdapter {
	final TourStepDialog dialog;
	
	TourResizeListener(TourStepDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void controlResized(ControlEvent e) {
		dialog.resizeToContent();
	}
}
