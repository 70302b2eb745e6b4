/*
 * Keeps the last two table selection indexes for the tracker. On each selection change, the
 * current index moves to previousSelectionIndex. The table's new index becomes current; SWT
 * reports -1 when nothing is selected.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Table;

class SelectionIndexTracker implements ISelectionChangedListener {
	final Table table;
	final ColumnTableViewer tracker;
	
	SelectionIndexTracker(ColumnTableViewer tracker, Table table) {
		this.tracker = tracker;
		this.table = table;
	}
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// save previously selected index
		tracker.previousSelectionIndex = tracker.selectionIndex;
		// remember current selection index
		tracker.selectionIndex = table.getSelectionIndex();
	}
}
