/*
 * Selection handler that switches the tree model's node labels to value mode whenever the control
 * is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ValueSelectionListener extends SelectionAdapter {
	final DocsTreeModel treeView;
	
	ValueSelectionListener(DocsTreeModel treeView) {
		this.treeView = treeView;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		treeView.setLabelMode(LabelMode.VALUE);
	}
}
