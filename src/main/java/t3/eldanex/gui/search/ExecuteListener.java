/*
 * Calls the SearchTab's toggleSearch on every selection event, without the empty-text check
 * EnterKeyListener makes.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteListener extends SelectionAdapter {

	// Outer class reference
	final SearchTab sT;
	
	
	ExecuteListener(SearchTab sT) {
		super();
		this.sT = sT;
	}
	
	@Override
	public void widgetSelected(SelectionEvent evt) {
		sT.toggleSearch();
	}
	
	
}
