/*
 * Forwards any widget selection to the state object held by the given MainTab, calling its
 * showLastUnit; the event's own details are not read.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler that shows the last unit.
 */
class ShowLastUnitListener extends SelectionAdapter {

	final MainTab viewHolder;
	final MigrationFromSqlTab actionHost;

	ShowLastUnitListener(final MainTab viewHolder, final MigrationFromSqlTab actionHost) {
		this.viewHolder = viewHolder;
		this.actionHost = actionHost;
	}

	@Override public void widgetSelected(final SelectionEvent event) {
		viewHolder.state.showLastUnit();
	}

}
