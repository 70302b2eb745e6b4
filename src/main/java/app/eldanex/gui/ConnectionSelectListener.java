/*
 * On selection, looks up the tab folder manager for the viewer's shell, takes its active folder
 * and asks the AppWindow instance to activate that folder.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.aq.tabfolder.TabFolderContainer;

class ConnectionSelectListener extends SelectionAdapter
{
	final CollectionTab viewer;

	ConnectionSelectListener(CollectionTab viewer)
	{
		this.viewer = viewer;
	}

	public void widgetSelected(SelectionEvent event)
	{
		ContainerTabFolder fc = TabFolderContainer.getManager(viewer.getShell()).getActiveFolder();

		AppWindow.getInstance().activateFolder(fc);
	}
}
