/*
 * On selection, asks the connection tree's owning window to open its tool registered as
 * "connectionTree".
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionTreeOpenListener extends SelectionAdapter
{
	final ConnectionTree context;

	ConnectionTreeOpenListener(ConnectionTree context)
	{
		this.context = context;
	}

	public void widgetSelected(SelectionEvent event)
	{
		context.appWindow.openTool("connectionTree");
	}
}
