package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ICheckStateProvider;

import app.utils.sqlexport.ExportUnit;

class CheckStateProvider implements ICheckStateProvider
{
	final MigrationToSqlTab2 checkSource;
	final ExportTab owner;

	CheckStateProvider(ExportTab owner, MigrationToSqlTab2 checkSource)
	{
		this.owner = owner;
		this.checkSource = checkSource;
	}

	@Override
	public boolean isChecked(Object element)
	{
		// The check mark mirrors the unit's checked flag. Rows are never grayed.
		return ((ExportUnit) element).isChecked();
	}

	@Override
	public boolean isGrayed(Object element)
	{
		return false;
	}
}
