/*
 * Supplies the source database column's styled text, built from each export unit's database name
 * with no extra styling.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;

import app.utils.sqlexport.ExportUnit;

/**
 * Source database column of the export table.
 */
class SourceDatabaseLabelProvider extends ColoredLabelProvider implements IStyledLabelProvider {
	final MigrationToSqlTab2 state;

	SourceDatabaseLabelProvider(ExportTab owner, MigrationToSqlTab2 state) {
		super(owner);
		this.state = state;
	}

	public StyledString getStyledText(Object element) {
		// Every element is cast to ExportUnit, so the viewer's input must hold only units.
		return new StyledString(((ExportUnit) element).getDatabase());
	}
}
