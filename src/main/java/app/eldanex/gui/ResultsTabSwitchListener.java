package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Switching the results tab (Result, Query Code, Explain) brings the toolbar's result actions in
 * line with the tab now shown.
 */
class ResultsTabSwitchListener extends SelectionAdapter {
	final CollectionTab owner;

	ResultsTabSwitchListener(CollectionTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.updateToolbarState();
	}
}
