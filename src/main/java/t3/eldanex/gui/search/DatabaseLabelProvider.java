/*
 * Labels each result row by passing its database name and the current connection of the SearchTab
 * given at construction to OpenConnection.databaseLabel; elements must be QueryResultRow
 * instances.
 */
package t3.eldanex.gui.search;

import org.eclipse.jface.viewers.StyledString;

import app.utils.QueryResultRow;
import app.utils.connman.OpenConnection;
import t3.utils.widgets.BaseStyledLabelProvider;

class DatabaseLabelProvider extends BaseStyledLabelProvider {

	// Outer class reference
	final SearchTab sT;
	
	
	DatabaseLabelProvider(SearchTab sT) {
		super();
		this.sT = sT;
	}

	public StyledString getStyledText(Object element) {
		QueryResultRow row = (QueryResultRow)element;
		return new StyledString(OpenConnection.databaseLabel(sT.getConnection(), row.getDatabaseName()));
	}
	
	
}
