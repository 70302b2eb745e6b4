/*
 * Selection listener that refreshes the MainController's app window each time its widget is
 * selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowRefreshAction extends SelectionAdapter {
	AppWindowRefreshAction (final MainController shell) {
		this.shell = shell;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(final SelectionEvent e) {
		// The window is looked up through the controller on every event, never cached here.
		shell.appWindow.refresh();
	}
	
	final MainController shell;
}
