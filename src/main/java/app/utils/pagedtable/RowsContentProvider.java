package app.utils.pagedtable;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Feeds the rows of a paged table: its input is the list of row values.
 */
class RowsContentProvider implements IStructuredContentProvider {
	final TableColumnViewer owner;

	RowsContentProvider(TableColumnViewer owner) {
		this.owner = owner;
	}

	/** The values of the input list in order; no rows for any other input. */
	@Override
	public Object[] getElements(Object input) {
		return input instanceof Collection ? ((Collection) input).toArray() : new Object[0];
	}
}
