/*
 * Edits a column's alias in a table cell: shows the current alias, writes a new one back, then has
 * the owning tab refresh its field list and record the change.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.widgets.TextCellEditingSupport;

class AliasEditingSupport extends TextCellEditingSupport
{
    final SqlImportTab2 owner;

    AliasEditingSupport( SqlImportTab2 owner, TableViewer viewer )
    {
        super( viewer );
        this.owner = owner;
    }

    protected Object getValue( Object element )
    {
        return ( ( ImportColumn ) element ).getAlias();
    }

    protected void setValue( Object element, Object value )
    {
        // SourceColumn and other rows that are not ImportColumnModel have no alias setter, so
        // edits to them are dropped.
        if( ! ( element instanceof ImportColumnModel ) ) {
            return;
        }

        ( ( ImportColumnModel ) element ).setAlias( ( String ) value );

        owner.refreshFieldList();
        owner.markChanged();
    }

    @Override
    protected boolean canEdit( Object element )
    {
        return ( ( ImportColumn ) element ).isEditable();
    }

}
