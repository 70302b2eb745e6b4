/*
 * Selection handler that calls refreshAll on the MainController's app window each time the widget
 * is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowOpenListener extends SelectionAdapter
{
	final MainController controller;

	AppWindowOpenListener(MainController controller)
	{
		this.controller = controller;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		controller.appWindow.refreshAll();
	}
}
