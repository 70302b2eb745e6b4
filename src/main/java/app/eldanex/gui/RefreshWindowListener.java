/*
 * On selection, refreshes the application window held by the controller.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshWindowListener extends SelectionAdapter
{
	final MainController controller;

	RefreshWindowListener(MainController controller)
	{
		this.controller = controller;
	}

	public void widgetSelected(SelectionEvent e)
	{
		controller.appWindow.refresh();
	}
}
