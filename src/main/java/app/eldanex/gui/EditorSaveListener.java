/*
 * Selection handler that finds a GridFS view in the controller's tab folder and calls save on it.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.gridfs.GridFsView;

/**
 * Save the current editor, if any.
 */
class EditorSaveListener extends SelectionAdapter
{
	final MainController controller;

	EditorSaveListener(MainController controller)
	{
		this.controller = controller;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		GridFsView gridFsView = controller.appWindow.findGridFsView(controller.tabFolder);

		// A null lookup means no GridFS view is showing, so the click is ignored.
		if (gridFsView != null)
			gridFsView.save();
	}
}
