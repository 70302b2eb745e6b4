package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Refresh View" of the query code menu: reruns the query, which regenerates the code.
 */
class QueryCodeRefreshListener extends SelectionAdapter {
	final CollectionTab owner;

	QueryCodeRefreshListener(CollectionTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.refreshAll();
	}
}
