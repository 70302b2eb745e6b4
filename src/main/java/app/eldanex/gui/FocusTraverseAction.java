package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.PageTraversalTab;
import t3.utils.widgets.SwtUtils;
import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.aq.tabfolder.ContainerTabFolder;

class FocusTraverseAction extends SelectionAdapter {
	FocusTraverseAction (final MainController shell) {
		this.shell = shell;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(final SelectionEvent e) {
		// Focus moves are ignored when the active tab is a PageTraversalTab that moved to its own
		// next page.
		final AbstractTabContent activeTab = shell.tabFolder.getActiveContent();
		if (!SwtUtils.isNullOrDisposed(activeTab) && (activeTab instanceof PageTraversalTab) &&
					((PageTraversalTab)activeTab).traverseNextPage())
			return;
		
		final ContainerTabFolder fc = shell.tabFolder.getActiveFolder();
		if (SwtUtils.isNullOrDisposed(fc)) {
			return;
		}
		
		// Moves focus as a page-next traversal would, starting from the active folder.
		fc.traverse(SWT.TRAVERSE_PAGE_NEXT);
	}
	
	
	final MainController shell;
}
