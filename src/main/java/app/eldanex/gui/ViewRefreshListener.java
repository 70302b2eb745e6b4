package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewRefreshListener extends SelectionAdapter
{
	final MainController2 context;

	ViewRefreshListener(MainController2 context)
	{
		this.context = context;
	}

	/**
	 * Refreshes the view on the window held by the controller.
	 */
	public void widgetSelected(SelectionEvent event)
	{
		context.appWindow.refresh();
	}
}
