/*
 * Selection handler that asks the tree model to show its tree view each time the control is
 * selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TreeViewSelectionListener extends SelectionAdapter {
	final DocsTreeModel treeView;
	
	TreeViewSelectionListener(DocsTreeModel treeView) {
		this.treeView = treeView;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		treeView.showTreeView();
	}
}
