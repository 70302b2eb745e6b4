/*
 * Drives the column table's checkboxes from each ImportColumn: checked follows isSelected, and
 * non-editable rows, such as SourceColumn, are drawn grayed.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ICheckStateProvider;

class ColumnCheckStateProvider implements ICheckStateProvider
{
    final SqlImportTab2 owner;

    ColumnCheckStateProvider( SqlImportTab2 owner )
    {
        this.owner = owner;
    }

    public boolean isChecked( Object element )
    {
        return ( ( ImportColumn ) element ).isSelected();
    }

    public boolean isGrayed( Object element )
    {
        return !( ( ImportColumn ) element ).isEditable();
    }
}
