/*
 * Read-only table row over a NamedFieldDescriptor that uses the descriptor's path as the column
 * name and its name as the alias.
 */
package t3.utils.export.sqlimport;

import t3.veltavio.mapping.NamedFieldDescriptor;
import app.veltavio.tosql.SqlValue;
import app.utils.document.FieldType;

class SourceColumn implements ImportColumn
{
    final NamedFieldDescriptor field;
    final ColumnList parent;

    SourceColumn( ColumnList parent, NamedFieldDescriptor field )
    {
        this.parent = parent;
        this.field = field;
    }

    @Override
    public boolean isEditable()
    {
        // Returning false grays the row's checkbox and blocks the alias and type editors.
        return false;
    }

    @Override
    public boolean isSelected()
    {
        return true;
    }

    @Override
    public boolean isPrimaryKey()
    {
        return false;
    }

    @Override
    public String getName()
    {
        return field.getPath();
    }

    @Override
    public SqlValue getValue()
    {
        // A descriptor has no SQL value, so ValueLabelProvider shows an empty cell for this row.
        return null;
    }

    @Override
    public String getAlias()
    {
        return field.getName();
    }

    @Override
    public FieldType getFieldType()
    {
        return field.getFieldType();
    }
}
