/*
 * Selection handler that switches the tree model's node labels to field-path mode whenever the
 * control is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FieldPathSelectionListener extends SelectionAdapter {
	final DocsTreeModel treeView;
	
	FieldPathSelectionListener(DocsTreeModel treeView) {
		this.treeView = treeView;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		treeView.setLabelMode(LabelMode.FIELD_PATH);
	}
}
