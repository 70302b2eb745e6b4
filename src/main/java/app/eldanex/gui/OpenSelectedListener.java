/*
 * Opens the current selection. When the explorer is active, the explorer opens its own selection.
 * Otherwise the active tab's collection is opened, but only when that tab is a connection tab;
 * other tab types are ignored.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.aq.tabfolder.ConnectionTabContent;

class OpenSelectedListener extends SelectionAdapter
{
	final MainController controller;

	OpenSelectedListener(MainController controller)
	{
		this.controller = controller;
	}

	public void widgetSelected(SelectionEvent event)
	{
		if (controller.appWindow.getExplorer().isActive())
		{
			controller.appWindow.getExplorer().openSelected();
		}
		else
		{
			AbstractTabContent tab = controller.tabFolder.getActiveContent();
			if (tab instanceof ConnectionTabContent)
			{
				ConnectionTabContent content = (ConnectionTabContent) tab;
				// The collection opens in the controller's tab folder under the tab's default
				// title.
				controller.appWindow.openCollection(controller.tabFolder, content.getConnection(), content.getCollectionName(), content.getDefaultTitle());
			}
		}
	}
}
