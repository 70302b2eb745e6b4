/*
 * Selection listener that calls refresh on the given MigrationToSqlTab2 each time the widget it is
 * attached to is selected.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshButtonListener extends SelectionAdapter {

	final MigrationToSqlTab2 controller;


	RefreshButtonListener(MigrationToSqlTab2 st4) {
		this.controller = st4;
	}


	@Override
	public void widgetSelected(SelectionEvent sel) {
		controller.refresh();
	}

}
