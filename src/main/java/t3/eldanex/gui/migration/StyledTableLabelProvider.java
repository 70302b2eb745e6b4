package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.StyledString;

import app.utils.sqlexport.ExportItem;

/**
 * Labels export list rows with their own styled label. Every element must be an ExportItem.
 */
class StyledTableLabelProvider extends ComponentDescriptor {

	final ExportTab hostRef;
	final MigrationToSqlTab2 controllerRef;

	StyledTableLabelProvider(ExportTab st, MigrationToSqlTab2 pc) {
		super(st);
		this.hostRef = st;
		this.controllerRef = pc;
	}


	public StyledString getStyledText(Object elem) {

		ExportItem item = (ExportItem) elem;
		return item.getStyledLabel();
	}

}
