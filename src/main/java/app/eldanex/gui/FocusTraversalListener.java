package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.PageTraversalTab;
import t3.utils.widgets.WidgetUtils;
import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.aq.tabfolder.ContainerTabFolder;

/**
 * Traverses focus from the active folder, unless the active content
 * reports that it handles the selection itself.
 */
class FocusTraversalListener extends SelectionAdapter
{
	final MainController controller;

	FocusTraversalListener(MainController controller)
	{
		this.controller = controller;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		AbstractTabContent content = controller.tabFolder.getActiveContent();

		// A view that moved to its own previous page consumes the selection. Null or disposed
		// content falls through to traversal.
		if (!WidgetUtils.isNullOrDisposed(content) && content instanceof PageTraversalTab)
		{
			if (((PageTraversalTab) content).traversePreviousPage())
				return;
		}

		// Nothing happens when the active folder is null or disposed.
		ContainerTabFolder folder = controller.tabFolder.getActiveFolder();

		if (!WidgetUtils.isNullOrDisposed(folder))
			folder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
	}
}
