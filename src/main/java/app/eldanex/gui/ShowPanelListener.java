/*
 * On selection, calls showPanel(true) on the AppWindow instance returned by getInstance.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowPanelListener extends SelectionAdapter
{
	final MainController controller;

	ShowPanelListener(MainController controller)
	{
		this.controller = controller;
	}

	public void widgetSelected(SelectionEvent e)
	{
		AppWindow.getInstance().showPanel(true);
	}
}
