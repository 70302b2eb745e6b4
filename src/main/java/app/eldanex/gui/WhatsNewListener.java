/*
 * Selection listener that asks the MainController's app window to show its news each time its
 * widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WhatsNewListener extends SelectionAdapter {
	WhatsNewListener (MainController shell) {
		this.shell = shell;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(final SelectionEvent e) {
		// The event is ignored, so every selection has the same effect.
		shell.appWindow.showNews();
	}
	
	
	final MainController shell;
}
