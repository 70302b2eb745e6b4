/*
 * Bound to a widget's selection, each selection runs AbstractStatsTab.runTabAction on the tab the
 * listener was created with.
 */
package t3.eldanex.gui.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * SelectionAdapter for the "tab" action.
 */
class TabActionListener extends SelectionAdapter {

	final AbstractStatsTab tab;

	TabActionListener(AbstractStatsTab tab) {
		super();
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.runTabAction();
	}
}
