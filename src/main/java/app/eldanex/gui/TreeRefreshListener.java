package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TreeRefreshListener extends SelectionAdapter {
	final IndexPanel treeView;
	
	TreeRefreshListener(IndexPanel treeView) {
		this.treeView = treeView;
	}
	/**
	 * Listeners are notified last, after the hint value and layout are updated.
	 */
	public void widgetSelected(SelectionEvent e) {
		treeView.computeHintValue();
		treeView.refreshLayout();
		treeView.fireChanged();
	}
}
