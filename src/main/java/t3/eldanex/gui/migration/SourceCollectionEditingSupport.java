package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnViewer;

import app.utils.sqlexport.ExportUnit;

/**
 * Source collection column of the export table: a row action opens the collection selection with the
 * unit's collection preselected, and the unit takes the collection picked there.
 */
class SourceCollectionEditingSupport extends t3.utils.widgets.RowActionAdapter {

	final ExportTab hostRef;
	final MigrationToSqlTab2 controllerRef;

	SourceCollectionEditingSupport(ExportTab st, ColumnViewer viewer, MigrationToSqlTab2 pc) {
		super(viewer);
		this.hostRef = st;
		this.controllerRef = pc;
	}

	@Override
	protected void onRowAction(Object elem) {
		controllerRef.addUnit((ExportUnit) elem);
	}
}
