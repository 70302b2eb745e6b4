/*
 * On selection, copies getSelectedDatabase into the tab's database field before calling
 * refreshCollections, updateTitle and onStateChanged in that order.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener extends SelectionAdapter {

	// Outer class reference
	final SearchTab sT;
	
	
	ReloadListener(SearchTab sT) {
		super();
		this.sT = sT;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		super.widgetSelected(evt);
		
		sT.database = sT.getSelectedDatabase();
		
		sT.refreshCollections();

		sT.updateTitle();
		sT.onStateChanged();
	}
	
	
	
}
