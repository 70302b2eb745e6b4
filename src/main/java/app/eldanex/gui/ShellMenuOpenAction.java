/*
 * Selection listener that asks the MainController's app window to show the shellMenu menu for the
 * view's currently focused control.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellMenuOpenAction extends SelectionAdapter {
	ShellMenuOpenAction (final MainController shell) {
		this.shell = shell;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(final SelectionEvent e) {
		// The focus control is read at event time, so the menu is shown for whichever control has
		// focus then.
		shell.appWindow.showMenu(shell.view.getFocusControl(), "shellMenu");
	}
	
	
	final MainController shell;
}
