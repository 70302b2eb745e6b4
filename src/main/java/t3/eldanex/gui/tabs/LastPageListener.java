/*
 * Forwards each press of the last-page tool button to AllCollectionStatsTab.showLastPage, which
 * loads the page holding the final result.
 */
package t3.eldanex.gui.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * SelectionAdapter for the "last data page" action.
 */
class LastPageListener extends SelectionAdapter {

	final AllCollectionStatsTab tab;

	LastPageListener(AllCollectionStatsTab tab) {
		super();
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.showLastPage();
	}
}
