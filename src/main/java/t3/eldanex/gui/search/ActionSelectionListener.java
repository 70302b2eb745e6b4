/*
 * Relays a widget selection to SearchTab.onScopeChanged on the tab given at construction, after
 * calling the adapter's empty default handler.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {

	// Outer class reference
	final SearchTab sT;
	
	
	ActionSelectionListener(SearchTab sT) {
		super();
		this.sT = sT;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		super.widgetSelected(evt);
		sT.onScopeChanged();
	}
	
}
