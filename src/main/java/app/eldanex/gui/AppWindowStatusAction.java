/*
 * Selection listener that makes the MainController's app window status bar update itself whenever
 * its widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowStatusAction extends SelectionAdapter {
	AppWindowStatusAction (final MainController shell) {
		this.shell = shell;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(final SelectionEvent e) {
		// The status bar is fetched anew from the window on each event.
		shell.appWindow.getStatusBar().update();
	}
	
	final MainController shell;
}
