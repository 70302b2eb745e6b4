package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanDirectionListener extends SelectionAdapter {
	final IndexHintComposite treeView;
	
	ScanDirectionListener(IndexHintComposite treeView) {
		this.treeView = treeView;
	}
	/**
	 * Listeners are notified last, after the hint value and the query code are updated.
	 */
	public void widgetSelected(SelectionEvent e) {
		treeView.computeHintValue();
		treeView.runUpdateQueryCode();
		treeView.fireChanged();
	}
}
