/*
 * On selection, refreshes the application window that belongs to the connection tree.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewRefreshListener extends SelectionAdapter
{
	final ConnectionTree context;

	ViewRefreshListener(ConnectionTree context)
	{
		this.context = context;
	}

	public void widgetSelected(SelectionEvent event)
	{
		context.appWindow.refresh();
	}
}
