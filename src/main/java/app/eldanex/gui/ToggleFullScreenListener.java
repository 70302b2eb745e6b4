/*
 * Toggles full screen for the folder's shell on each selection, but leaves the shell unchanged
 * while SwtUtils reports full screen as locked.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.SwtUtils;

class ToggleFullScreenListener extends SelectionAdapter {
	final ViewHost controller;
	
	ToggleFullScreenListener(ViewHost controller) {
		this.controller = controller;
	}
	public void widgetSelected(SelectionEvent e) {
		Shell shell = controller.folder.getShell();
		if (!SwtUtils.isFullScreenLocked(shell)) shell.setFullScreen(!shell.getFullScreen());
	}		
}
