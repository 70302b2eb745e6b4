/*
 * Selection handler that asks the docs view found in the controller's tab folder to show its info.
 * When no docs view is found, nothing happens.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsView;

class DocsViewInfoListener extends SelectionAdapter
{
	final MainController controller;

	DocsViewInfoListener(MainController controller)
	{
		this.controller = controller;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		final DocsView docsView = controller.appWindow.findDocsView(controller.tabFolder);

		if (docsView != null)
			docsView.showInfo();
	}
}
