package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PaneRunListener extends SelectionAdapter
{
	final SessionPane pane;

	PaneRunListener(SessionPane pane)
	{
		this.pane = pane;
	}

	/**
	 * Runs the pane's execute action on every selection of the bound widget.
	 */
	public void widgetSelected(SelectionEvent e)
	{
		pane.execute();
	}
}
