/*
 * Selection handler that calls closeAllTabs on the app window reached through the ConnectionTree
 * passed to its constructor.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowActionListener extends SelectionAdapter
{
	final ConnectionTree controller;

	AppWindowActionListener(ConnectionTree controller)
	{
		this.controller = controller;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		controller.appWindow.closeAllTabs();
	}
}
