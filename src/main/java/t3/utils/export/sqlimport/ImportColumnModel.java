/*
 * Mutable state of one source table column: the name, primary-key flag and SQL value stay fixed,
 * while selection, alias and field type change as the user edits the table or as a saved selection
 * is merged in.
 */
package t3.utils.export.sqlimport;

import app.veltavio.tosql.SqlValue;
import app.utils.document.FieldType;

class ImportColumnModel implements ImportColumn
{
    private boolean selected;
    private final boolean primaryKey;
    /**
     * Source column name; ColumnSnapshot matches saved descriptors to columns by this value.
     */
    private final String name;
    private final SqlValue value;
    private String alias;
    private FieldType fieldType;

    public ImportColumnModel(boolean selected, boolean primaryKey, String name, SqlValue value, String alias, FieldType fieldType)
    {
        this.selected = selected;
        this.primaryKey = primaryKey;
        this.name = name;
        this.value = value;
        this.alias = alias;
        this.fieldType = fieldType;
    }

    /**
     * Every model column accepts edits, so the check-state provider never grays it and the alias
     * and type editors open for it.
     */
    @Override
    public boolean isEditable()
    {
        return true;
    }

    @Override
    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    @Override
    public boolean isPrimaryKey()
    {
        return primaryKey;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public SqlValue getValue()
    {
        return value;
    }

    @Override
    public String getAlias()
    {
        return alias;
    }

    public void setAlias( String alias )
    {
        this.alias = alias;
    }

    @Override
    public FieldType getFieldType()
    {
        return fieldType;
    }

    public void setFieldType( FieldType fieldType )
    {
        this.fieldType = fieldType;
    }
}
