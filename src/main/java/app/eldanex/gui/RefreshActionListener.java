/*
 * Selection handler that calls reload on the ConnectionTree it was constructed with each time the
 * widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshActionListener extends SelectionAdapter
{
	final ConnectionTree controller;

	RefreshActionListener(ConnectionTree controller)
	{
		this.controller = controller;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		controller.reload();
	}
}
