/*
 * Selection handler that looks up the docs view in the controller's tab folder and acts on its
 * current field context. A root context returns the view to its root; otherwise a document or a
 * collection is opened.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsView;
import app.utils.docsview.FieldContext;

class DocsViewActionListener extends SelectionAdapter
{
	final MainController controller;

	DocsViewActionListener(MainController controller)
	{
		this.controller = controller;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		DocsView docsView = controller.appWindow.findDocsView(controller.tabFolder);

		// A null result means no docs view was found, so the selection does nothing.
		if (docsView != null)
		{
			FieldContext context = docsView.getFieldContext();

			if (context.isRoot())
			{
				docsView.goRoot();
			}
			else
			{
				// A context that is neither a document nor a collection is left alone.
				if (context.isDocument())
				{
					docsView.openDocument();
				}
				else if (context.isCollection())
				{
					docsView.openCollection();
				}
			}
		}
	}
}
