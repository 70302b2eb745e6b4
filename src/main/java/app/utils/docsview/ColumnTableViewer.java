package app.utils.docsview;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.widgets.Table;

/**
 * A table viewer that remembers the index of the selected row and of the one selected before it,
 * and can bring a cell into view.
 */
public class ColumnTableViewer extends TableViewer {

	/** Index of the selected row, -1 when none. */
	public int selectionIndex = -1;
	/** Index of the row selected before the current one, -1 when none. */
	public int previousSelectionIndex = -1;
	private TableViewerFocusCellManager focusCellManager;

	public ColumnTableViewer(Table table) {
		super(table);
		addSelectionChangedListener(new SelectionIndexTracker(this, table));
	}

	/**
	 * Whether the user can work with the table now: it is there and enabled. A view disables its
	 * table while a background operation runs, and ignores selection changes meanwhile.
	 */
	public boolean isInteractive() {
		Table table = getTable();
		return !table.isDisposed() && table.isEnabled();
	}

	/** Keeps the manager that tracks the focused cell of this viewer. */
	public void setFocusCellManager(TableViewerFocusCellManager manager) {
		this.focusCellManager = manager;
	}

	public TableViewerFocusCellManager getFocusCellManager() {
		return focusCellManager;
	}

	/**
	 * Scrolls the row and the column into view; an index out of range leaves that direction as it
	 * is.
	 */
	public void revealCell(int row, int column) {
		Table table = getTable();
		if (row >= 0 && row < table.getItemCount()) {
			table.showItem(table.getItem(row));
		}
		if (column >= 0 && column < table.getColumnCount()) {
			table.showColumn(table.getColumn(column));
		}
	}
}
