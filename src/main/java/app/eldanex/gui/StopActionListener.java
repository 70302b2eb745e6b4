/*
 * Selection handler that calls stop on the ConnectionTree it was constructed with when the widget
 * is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StopActionListener extends SelectionAdapter
{
	final ConnectionTree controller;

	StopActionListener(ConnectionTree controller)
	{
		this.controller = controller;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		controller.stop();
	}
}
