/*
 * Calls the adapter's empty widgetSelected and then the SearchTab's onStateChanged for each
 * selection event it receives.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateSelectionListener extends SelectionAdapter {

	// Outer class reference
	final SearchTab sT;
	
	
	UpdateSelectionListener(SearchTab sT) {
		super();
		this.sT = sT;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		super.widgetSelected(evt);
		
		sT.onStateChanged();
	}
	
}
