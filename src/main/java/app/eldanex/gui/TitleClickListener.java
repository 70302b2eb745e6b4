package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A click on the popup's title closes the popup.
 */
class TitleClickListener extends MouseAdapter {
	final InfoPopup popup;

	TitleClickListener(InfoPopup popup) {
		this.popup = popup;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		popup.dispose();
	}
}
