/*
 * Cell editor for a column's field type: it offers the types in SqlNames.FIELD_TYPES as choices,
 * starts from the column's current type, and labels UNDEFINED as Autodetect and every other type
 * by its toString text. A chosen value is stored only on ImportColumnModel rows, after which the
 * owning tab refreshes its field list and marks the change.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnViewer;

import convert.veltavio.SqlNames;
import app.utils.document.FieldType;
import t3.utils.widgets.BaseEditingSupport;

class TypeEditingSupport extends BaseEditingSupport
{
    final SqlImportTab2 owner;

    TypeEditingSupport( SqlImportTab2 owner, ColumnViewer viewer )
    {
        super( viewer );
        this.owner = owner;
    }

    @Override
    protected boolean canEdit( Object element )
    {
        return ( ( ImportColumn ) element ).isEditable();
    }

    protected String formatTypeName(FieldType fieldType )
    {
        if ( fieldType == FieldType.UNDEFINED )
        {
            return "Autodetect";
        }

        return fieldType.toString();
    }

    protected FieldType getColumnType( Object element )
    {
        return ( ( ImportColumn ) element ).getFieldType();
    }

    @Override
    protected void applyValue( Object element, Object newValue )
    {
        if ( ! ( element instanceof ImportColumnModel ) ) {
            return;
        }

        ( ( ImportColumnModel ) element ).setFieldType( ( FieldType ) newValue );

        owner.refreshFieldList();
        owner.markChanged();
    }

    protected FieldType[] getTypeChoices( Object element )
    {
        // Builds a new array from the shared list on each call, so the choices follow the list's
        // iteration order.
        return ( FieldType[] ) SqlNames.FIELD_TYPES.toArray( new FieldType[0] );
    }

    @Override
    protected Object[] getChoices( Object element )
    {
        return getTypeChoices( element );
    }

    @Override
    protected Object getCurrentValue( Object element )
    {
        return getColumnType( element );
    }

    /**
     * Receives a choice rather than a table row, so the element is cast to FieldType.
     */
    @Override
    protected String formatValue( Object element )
    {
        FieldType fieldType = ( FieldType ) element;
        return formatTypeName( fieldType );
    }

}
