/*
 * Selection listener that asks the MainController's app window to open the menu named shellMenu
 * whenever its widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellMenuAction extends SelectionAdapter {
	ShellMenuAction (final MainController shell) {
		this.shell = shell;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(final SelectionEvent e) {
		// The menu is picked by this fixed name on every event.
		shell.appWindow.openMenu("shellMenu");
	}
	
	final MainController shell;
}
