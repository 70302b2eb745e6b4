package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DocumentTab;
import eldanex.gui.validation.TabLocator;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.QueryResultRow;
import app.utils.document.RootNode;
import t3.utils.format.DocumentFormatter;
import t3.utils.preferences.AppPreferences;

/**
 * Opens the single selected result's collection in an editor tab and puts the matched document in
 * it.
 */
class InsertTableItemListener extends SelectionAdapter {

	final SearchTab sT;
	
	InsertTableItemListener(SearchTab sT) {
		this.sT = sT;
	}
	
	@Override
	public void widgetSelected(SelectionEvent sE) {
		if (!AppInfo.checkFeature(sT.getShell(), Feature.VALUE_SEARCH)) {
			return;
		}
		
		// Check if one item selected
		TableItem[] items = sT.resultViewer.getTable().getSelection();
		// Does nothing unless exactly one row is selected.
		if (items.length != 1) {
			return;
		}
		
		// Get selected row
		QueryResultRow row = (QueryResultRow)items[0].getData();
		
		// Get the document
		RootNode root = row.getNode().getDocument();
		
		// Open insert document tab
		DocumentTab tab = TabLocator.openCollectionTab(
				AppWindow.getInstance().getTabManager(),
				row.getDatabaseName(), row.getCollectionName(),
				sT.getConnection());
		// No tab could be opened, so there is nothing to fill.
		if (tab == null) {
			return;
		}
		
		// Load document into tab
		DocumentFormatter formatter = new DocumentFormatter().compact();
		// A projection may leave out _id: the tab then shows the collection as it opened.
		if (root.getKeyedChild() != null) {
			tab.setEditorText("{ " + formatter.format(root.getKeyedChild().getName()) + ": "
					+ formatter.format(root.getKeyedChild()) + " }");
		}
		tab.setViewMode(AppPreferences.getInstance().getDefaultViewMode(), 0);
	}
	
}
