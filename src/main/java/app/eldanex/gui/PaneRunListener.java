/*
 * On selection, runs execute on the collation editor pane.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PaneRunListener extends SelectionAdapter
{
	final CollationEditor pane;

	PaneRunListener(CollationEditor pane)
	{
		this.pane = pane;
	}

	public void widgetSelected(SelectionEvent e)
	{
		pane.execute();
	}
}
