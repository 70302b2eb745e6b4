/*
 * Shows each column's SQL value as text; columns without a value, such as SourceColumn rows, show
 * an empty cell.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.veltavio.tosql.SqlValue;

public class ValueLabelProvider extends ColumnLabelProvider
{
    @Override
    public String getText(Object element)
    {
        SqlValue value = ( ( ImportColumn ) element ).getValue();

        if (value != null)
        {
            return value.toString();
        }

        return "";
    }
}
