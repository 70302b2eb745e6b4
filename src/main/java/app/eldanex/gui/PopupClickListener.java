package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.SwtUtils;

/**
 * A click on the popup closes it and hands the focus back to the window it belongs to.
 */
class PopupClickListener extends MouseAdapter {
	final InfoPopup popup;
	final Shell parentShell;

	PopupClickListener(InfoPopup popup, Shell parentShell) {
		this.popup = popup;
		this.parentShell = parentShell;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		popup.dispose();
		if (!SwtUtils.isDisposed(parentShell)) {
			parentShell.setFocus();
		}
	}
}
