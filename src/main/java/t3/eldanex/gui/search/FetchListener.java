/*
 * Calls stopSearch on the SearchTab given at construction for every selection event it receives.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FetchListener extends SelectionAdapter {

	// Outer class reference
	final SearchTab sT;
	
	
	FetchListener(SearchTab sT) {
		super();
		this.sT = sT;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		sT.stopSearch();	
	}
	
	
}
