/*
 * Selection handler that asks the MainController's app window for its toolbar and calls
 * refreshToolbar on it at each selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarActionListener2 extends SelectionAdapter
{
	final MainController controller;

	ToolbarActionListener2(MainController controller)
	{
		this.controller = controller;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		controller.appWindow.getToolbar().refreshToolbar();
	}
}
