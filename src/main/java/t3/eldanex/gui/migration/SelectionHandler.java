/*
 * Turns each selection event on the listened widget into one call of the mapping actions'
 * execute().
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionHandler extends SelectionAdapter
{
	final MappingActions actions;

	SelectionHandler(MappingActions actions)
	{
		this.actions = actions;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		actions.execute();
	}
}
