package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.sqlexport.sql.SqlTable;

/**
 * Rows of the preview's table list: the SQL table's name.
 */
class SqlTableLabelProvider extends ColumnLabelProvider
{
	final SqlTablePane owner;

	SqlTableLabelProvider(SqlTablePane owner)
	{
		this.owner = owner;
	}

	@Override
	public String getText(Object element)
	{
		return ((SqlTable) element).getName();
	}
}
