/*
 * Labels the type column of the column table with each field type's description.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.FieldType;

public class FieldTypeLabelProvider extends ColumnLabelProvider
{
    @Override
    public String getText(Object element)
    {
        FieldType type = ( ( ImportColumn ) element ).getFieldType();

        // UNDEFINED is shown as Autodetect, the same label the type editor uses for it.
        if ( type == FieldType.UNDEFINED )
        {
            return "Autodetect";
        }

        return type.getDescription();
    }
}
