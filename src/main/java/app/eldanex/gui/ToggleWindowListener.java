/*
 * On selection, calls toggleWindow(true) on the application window held by the controller.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleWindowListener extends SelectionAdapter
{
	final MainController controller;

	ToggleWindowListener(MainController controller)
	{
		this.controller = controller;
	}

	public void widgetSelected(SelectionEvent e)
	{

		controller.appWindow.toggleWindow(true);
	}
}
