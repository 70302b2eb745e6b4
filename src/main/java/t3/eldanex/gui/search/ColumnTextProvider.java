/*
 * Supplies column text for search results: the keyed child of each row's document, rendered by the
 * tab's documentFormatter.formatValue.
 */
package t3.eldanex.gui.search;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.QueryResultRow;

class ColumnTextProvider extends ColumnLabelProvider {
	
	// Outer class reference
	final SearchTab sT;
	
	
	ColumnTextProvider(SearchTab sT) {
		super();
		this.sT = sT;
	}

	@Override
	public String getText(Object element) {
		// Non-QueryResultRow elements throw ClassCastException.
		QueryResultRow row = (QueryResultRow)element;
		return sT.documentFormatter.formatValue(row.getNode().getDocument()
				.getKeyedChild());
	}
	
	
}
