/*
 * Copies the check box's current selection into the tree view's index-hint setting each time the
 * box is clicked.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySelectionListener extends SelectionAdapter {
	final IndexHintComposite treeView;
	
	ApplySelectionListener(IndexHintComposite treeView) {
		this.treeView = treeView;
	}
	public void widgetSelected(SelectionEvent e) {
		treeView.setUseIndexHint(treeView.useHintCheckBox.getSelection());
	}		
}
