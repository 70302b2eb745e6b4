/*
 * When a row's checkbox is toggled, the owner's state chooses the export file for that export
 * unit, the row is redrawn, and the state is marked dirty.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnViewer;

import app.utils.sqlexport.ExportUnit;
import t3.utils.swt.CheckboxEditingSupport;

class CheckEditingSupport extends CheckboxEditingSupport
{
	final ExportTab owner;

	CheckEditingSupport(ExportTab owner, ColumnViewer viewer)
	{
		super(viewer);
		this.owner = owner;
	}

	@Override
	protected void applyValue(Object element)
	{
		ExportUnit eu = (ExportUnit) element;

		owner.state.chooseExportFile(eu);
		owner.state.unitViewer.update(eu, null);
		owner.state.markDirty();
	}
}
