/*
 * Calls the adapter's empty widgetSelected, then the SearchTab's onStateChanged, on every
 * selection event it receives.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

	// Outer class reference
	final SearchTab sT;
	
	
	RefreshListener(SearchTab sT) {
		super();
		this.sT = sT;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		super.widgetSelected(evt);
		
		sT.onStateChanged();
	}
	
}
