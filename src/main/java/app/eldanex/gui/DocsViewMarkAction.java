/*
 * Selection listener that marks the docs view belonging to the MainController's current view, if
 * there is one.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsView;

class DocsViewMarkAction extends SelectionAdapter {
	DocsViewMarkAction (final MainController shell) {
		this.shell = shell;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent event) {
		final DocsView docsView = shell.appWindow.findDocsView(shell.view);
		// When no docs view is found for the view, the selection does nothing.
		if (docsView != null)
			docsView.mark();
	}
	
	final MainController shell;
}
