/*
 * Handles a row action from the viewer given to RowActionAdapter by opening the units currently
 * selected in the export tab's state.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnViewer;

class RowActionListener extends t3.utils.widgets.RowActionAdapter {

	final ExportTab hostRef;
	final MigrationToSqlTab2 controllerRef;

	RowActionListener(ExportTab st, ColumnViewer viewer, MigrationToSqlTab2 pc) {
		super(viewer);
		this.hostRef = st;
		this.controllerRef = pc;
	}


	@Override
	protected void onRowAction(Object elem) {
		// The acted-on element is not passed on; what opens depends on the state's current
		// selection.
		hostRef.state.openSelectedUnits();
	}

}
