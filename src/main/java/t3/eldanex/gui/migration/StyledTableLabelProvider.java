package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;

import app.utils.sqlexport.ExportUnit;

/**
 * Labels export list rows with their own styled label. Every element must be an ExportUnit.
 */
class StyledTableLabelProvider extends ColoredLabelProvider implements IStyledLabelProvider {

	final ExportTab hostRef;
	final MigrationToSqlTab2 controllerRef;

	StyledTableLabelProvider(ExportTab st, MigrationToSqlTab2 pc) {
		super(st);
		this.hostRef = st;
		this.controllerRef = pc;
	}


	public StyledString getStyledText(Object elem) {

		ExportUnit item = (ExportUnit) elem;
		return item.getStyledLabel();
	}

}
