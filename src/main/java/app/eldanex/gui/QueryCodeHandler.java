package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Refresh View" of the query code menu: reruns the query, which regenerates the code.
 */
class QueryCodeHandler extends SelectionAdapter {
	final CollectionTab owner;

	QueryCodeHandler(CollectionTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.refreshAll();
	}
}
