package t3.eldanex.gui.search;

import org.eclipse.jface.viewers.StyledString;

import app.utils.QueryResultRow;
import app.utils.connman.OpenConnection;
import t3.utils.widgets.BaseStyledLabelProvider;

/**
 * Labels a result row by its collection, rendered by OpenConnection for the tab's connection.
 */
class CollectionLabelProvider extends BaseStyledLabelProvider {

	// Outer class reference
	final SearchTab sT;
	
	
	CollectionLabelProvider(SearchTab sT) {
		super();
		this.sT = sT;
	}

	public StyledString getStyledText(Object element) {
		QueryResultRow row = (QueryResultRow)element;
		// The connection is read from the tab on every call, so labels follow the tab's current
		// connection.
		return new StyledString(OpenConnection.collectionLabel(sT.getConnection(), row.getDatabaseName(), row.getCollectionName()));
	}
	
	
}
