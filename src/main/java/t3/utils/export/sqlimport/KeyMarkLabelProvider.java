/*
 * Labels the name column with the source column name, puts an asterisk before primary-key columns
 * and gives them a PRIMARY KEY tooltip; for example, key column id shows as "* id".
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class KeyMarkLabelProvider extends ColumnLabelProvider
{
    @Override
    public String getText(Object element)
    {
        ImportColumn column = ( ImportColumn ) element;

        if (column.isPrimaryKey())
        {
            return "* " + column.getName();
        }

        return column.getName();
    }

    @Override
    public String getToolTipText(Object element)
    {
        if (((ImportColumn)element).isPrimaryKey())
        {
            return "PRIMARY KEY";
        }

        return super.getToolTipText(element);
    }
}
