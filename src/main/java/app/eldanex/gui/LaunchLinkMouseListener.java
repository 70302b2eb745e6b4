/*
 * On mouse down, opens the info page URL through SWT's Program.launch, then disposes the popup so
 * it closes once the link is followed.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.program.Program;

import app.utils.ApplicationLinks;

class LaunchLinkMouseListener extends MouseAdapter {
	final InfoPopup dialog;

	LaunchLinkMouseListener(InfoPopup dialog) {
		super();
		this.dialog = dialog;
	}
	
	@Override
	public void mouseDown(MouseEvent e) {
		Program.launch(ApplicationLinks.INFO_PAGE.getUrl());
		dialog.dispose();
	}
}
